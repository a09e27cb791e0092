package com.pelritra.utiles;

import java.io.UnsupportedEncodingException;

/**
 * Static versions of the FileRed byte readers.
 */
public class LitteEndian {

    /** \brief Lee un word del Array, en little endian **/
    public static int getshort(byte[] datos, int offset) {
        int Byte1 = datos[(offset  )] & 0xff;
        int Byte2 = datos[(offset+1)] & 0xff;
        return (Byte2 << 8 | Byte1);
    }


    /** \brief Lee un byte del Array **/
    public static int getchar(byte[] datos, int offset) {
        int Byte1 = datos[(offset  )] & 0xff;
        return (Byte1 );
    }

    /** \brief Lee un Integer del Array, en little endian **/
    public static int getint(byte[] datos, int offset) {
        int Byte0 = datos[(offset  )] & 0xff;
        int Byte1 = datos[(offset+1)] & 0xff;
        int Byte2 = datos[(offset+2)] & 0xff;
        int Byte3 = datos[(offset+3)] & 0xff;
        int retorno = Byte3 << 24 |
                Byte2 << 16 |
                Byte1 << 8 |
                Byte0;
        // Signed result: bytes FF FF FF FF give -1.
        return retorno&0xffffffff;
    }


    /** \brief Lee un String del Array terminado en \0, pero ISO, maximo igual a len(maylen) **/
    public static String getString(byte[] datos, int offset, int maxLen) {
        int cuantos=0;
        String final_str = null;

        //calculo la longitud del String
        while ((datos[offset + cuantos] != 0x0) && (cuantos < maxLen)) cuantos++;
        //decodifico en ISO8859-15
        try {
            final_str = new String(datos, offset, cuantos, "ISO8859_15");
        }
        catch (UnsupportedEncodingException e) {
            // If the ISO-8859-15 charset is unavailable, the platform default charset is used.
            final_str = new String(datos, offset, cuantos);
        }
        return final_str;
    }

}

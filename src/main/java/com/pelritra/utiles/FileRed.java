package com.pelritra.utiles;

import java.io.IOException;
import java.io.InputStream;

//Clase que sirve de base para leer datos en formato binario.

public abstract class FileRed {
	InputStream stream;

    //leer el fichero
    abstract void readFile(InputStream stream) throws IOException;
    //y sus elementos
    abstract void readObject();

    FileRed() {}

    /**
     * readFile runs inside the superclass constructor, before subclass constructors assign their
     * fields. Lineas sets paradas only after this returns.
     */
    FileRed (InputStream stream) throws IOException {
        readFile(stream);
    }

    /**
     * Reads len bytes into buff at off, reading again while the stream hands out fewer. Returns
     * how many were read: fewer than len only at the end of the stream, 0 when it was there.
     */
    int read(InputStream stream, byte[] buff, int off, int len) throws IOException {
        int leidos = 0, n;
        while (leidos < len && (n = stream.read(buff, off + leidos, len - leidos)) > 0) leidos += n;
        return leidos;
    }

    /** \brief Lee un word del Array, en little endian **/
    public int getshort(byte[] datos, int offset) {
        // Masking with 0xff stops sign extension: byte 0xF0 would otherwise become -16.
        int Byte1 = datos[(offset  )] & 0xff;
        int Byte2 = datos[(offset+1)] & 0xff;
        // Example: bytes 34 12 give 0x1234.
        return (Byte2 << 8 | Byte1);
	}

	
	/** \brief Lee un byte del Array **/
    public int getchar(byte[] datos, int offset) {
        int Byte1 = datos[(offset  )] & 0xff;
        return (Byte1 );
	}
	
	/** \brief Lee un Integer del Array, en little endian **/
    public int getint(byte[] datos, int offset) {
    	int Byte0 = datos[(offset  )] & 0xff;
    	int Byte1 = datos[(offset+1)] & 0xff;
    	int Byte2 = datos[(offset+2)] & 0xff;
    	int Byte3 = datos[(offset+3)] & 0xff;
        int retorno = Byte3 << 24 |
                        Byte2 << 16 |
                        Byte1 << 8 |
                        Byte0;
        // The result is a signed 32-bit int, so bytes FF FF FF FF give -1.
        return retorno&0xffffffff;
	}

	/** \brief Lee un entero de 4 bytes en little endian y lo devuelve como Float **/
	public float getfloat(byte[] datos, int offset) {
		int asInt = 	(datos[(offset  )] & 0xff)
					| ((datos[(offset+1)] & 0xff) << 8)
				    | ((datos[(offset+2)] & 0xff) << 16)
					| ((datos[(offset+3)] & 0xff) << 24);
		// This converts the number, not the bits: bytes 01 00 00 00 give 1.0f. Lineas uses
		// Float.intBitsToFloat to reinterpret the bits instead.
		return (float)asInt;
	}
	
}

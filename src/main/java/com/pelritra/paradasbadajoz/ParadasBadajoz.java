/*
 * Application entry activity, inheriting all behaviour from PrevisionParadas unchanged.
 */
package com.pelritra.paradasbadajoz;

import com.pelritra.previsionparadas.PrevisionParadas;

public class ParadasBadajoz extends PrevisionParadas {
}

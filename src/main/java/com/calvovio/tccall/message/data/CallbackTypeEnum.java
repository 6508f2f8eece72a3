/*
 * Declares four constants, SAFE, GRP, PERS and NORMAL, with no fields or methods.
 */
package com.calvovio.tccall.message.data;

public enum CallbackTypeEnum {
    SAFE,
    GRP,
    PERS,
    NORMAL
}

/*
 * Stand-in for kongzue's DialogV3 library (com.kongzue.dialog), which no registry here serves: the
 * base type that the app's dialog listeners are handed.
 */
package com.kongzue.dialog.util;

public abstract class BaseDialog {
}

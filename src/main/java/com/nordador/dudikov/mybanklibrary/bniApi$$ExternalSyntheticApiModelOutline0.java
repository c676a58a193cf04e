/*
 * Declares an empty final class with no fields or methods.
 */
package com.nordador.dudikov.mybanklibrary;

final public class bniApi$$ExternalSyntheticApiModelOutline0 {
}

// Stand-in for the host runtime's number comparison: equal when the two values are, whatever their types.
package io.dcloud.uts

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

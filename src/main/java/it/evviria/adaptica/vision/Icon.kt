package it.evviria.adaptica.vision

/**
 * One cell of the acuity grid: its position, the acuity label shown (iName) and a spare value.
 */
class Icon(var id: Int, var iName: String, var x: String)

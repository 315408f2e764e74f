/*
 * Distinguishes two service message kinds, STATUS and COMMAND, with no data.
 */
package it.evviria.adaptica.baseadaptica.data.enum_data

enum class ServiceCommand { STATUS, COMMAND, }

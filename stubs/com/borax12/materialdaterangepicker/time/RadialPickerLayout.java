/*
 * Stand-in for RadialPickerLayout of the material date range picker library, which no registry
 * here serves: only the type that OnTimeSetListener names. The stand-in TimePickerDialog hands
 * null for it.
 */
package com.borax12.materialdaterangepicker.time;

public class RadialPickerLayout {
}

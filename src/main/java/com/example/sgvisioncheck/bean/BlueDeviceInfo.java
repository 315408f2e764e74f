/*
 * Holds two strings, cname and id3, with Lombok accessors and both an empty and an all-field
 * constructor.
 */
package com.example.sgvisioncheck.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class BlueDeviceInfo {

    private String cname;

    private String id3;

}

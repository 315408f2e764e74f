/*
 * Wraps the single string gname, with Lombok accessors and empty or one-argument constructors.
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
public class ClassInfo {

    private String gname;

}

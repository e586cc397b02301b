/*
 * Callback type: one step call with an integer and two strings.
 */
package com.example.ogivitlib3;

public interface IvStepProcess {

	abstract void stepProcess(int i_nParam, String i_sParam1, String i_sParam2) ;

}

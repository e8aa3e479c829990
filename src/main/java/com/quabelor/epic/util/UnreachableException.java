package com.quabelor.epic.util;

/**
 * Exception denoting unreachable code
 */
public class UnreachableException extends RuntimeException {

	/**
    * Unique serial ID
    */
   private static final long serialVersionUID = 1L;

}

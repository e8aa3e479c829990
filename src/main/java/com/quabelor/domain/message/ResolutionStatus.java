/*
 * Resolution outcomes paired with HTTP-style numeric codes, read through getCode: OK 200,
 * CLIENT_ERROR 400, SERVER_ERROR 500.
 */
package com.quabelor.domain.message;

/**
 * <pre>
 * A simple status enumeration. 
 * 
 * </pre>
 */
public enum ResolutionStatus {
        OK(200), CLIENT_ERROR(400), SERVER_ERROR(500);

        private final int code;

        private ResolutionStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
}

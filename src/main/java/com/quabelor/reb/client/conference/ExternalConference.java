/*
 * A serializable holder for the toll-free, toll and bridge numbers of a conference hosted
 * elsewhere.
 */
package com.quabelor.reb.client.conference;

import java.io.Serializable;

/** A conference bridge run outside the product: the numbers recipients dial to join it. */
public class ExternalConference implements Serializable {

  /**
   * Java serialization compares this value, so changing it makes earlier serialized instances fail
   * to read back.
   */
  private static final long serialVersionUID = 1L;

  private String tollFreeNumber;
  private String tollNumber;
  private String bridgeNumber;

  /**
   * Leaves all three numbers null.
   */
  public ExternalConference() {
  }

  public ExternalConference(String tollFreeNumber, String tollNumber, String bridgeNumber) {
    this.tollFreeNumber = tollFreeNumber;
    this.tollNumber = tollNumber;
    this.bridgeNumber = bridgeNumber;
  }

  public String getTollFreeNumber() {
    return tollFreeNumber;
  }

  public String getTollNumber() {
    return tollNumber;
  }

  public String getBridgeNumber() {
    return bridgeNumber;
  }
}

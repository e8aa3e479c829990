/*
 * Written as a form element with its blocks as child elements, in the order addFormBlock added
 * them.
 */
package com.quabelor.reb.helper.xstream.voice;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/** The content a call plays before its menu. */
@XStreamAlias("form")
public class VoiceForm {

  /**
   * Implicit, so the blocks appear directly inside form with no wrapping list element.
   */
  @XStreamImplicit
  private List<FormBlock> blocks = new ArrayList<>();

  public void addFormBlock(FormBlock block) {
    blocks.add(block);
  }

  public List<FormBlock> getBlocks() {
    return blocks;
  }
}

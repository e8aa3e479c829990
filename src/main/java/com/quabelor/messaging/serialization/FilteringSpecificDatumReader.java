package com.quabelor.messaging.serialization;

import com.quabelor.messaging.schema.IgnoredSpecificRecord;

import java.io.IOException;
import java.util.Set;

import org.apache.avro.Schema;
import org.apache.avro.io.Decoder;
import org.apache.avro.specific.SpecificDatumReader;

/**
 * Specific datum reader that only reads records whose schema passes the white- and blacklist;
 * other records are returned as an IgnoredSpecificRecord placeholder.
 */
public class FilteringSpecificDatumReader<D> extends SpecificDatumReader<D> implements FilteringDatumReader {

  private Set<String> whitelist;
  private Set<String> blacklist;

  FilteringSpecificDatumReader(Schema writer, Schema reader){
    super(writer, reader);
  }

  /**
   * Filtering depends only on getSchema() and the two lists, so every datum of this reader gets
   * the same decision.
   */
  @Override
  public D read(D reuse, Decoder in) throws IOException {
    if (messageSchemaPassesWhiteAndBlacklist(getSchema(), whitelist, blacklist)) {
      return super.read(reuse, in);
    }
    else {
      // Returns a placeholder without consuming input, leaving the decoder at the start of the
      // skipped datum.
      return (D) new IgnoredSpecificRecord(getSchema());
    }
  }

  /**
   * Stored by reference; a null value turns off that list.
   */
  @Override
  public void setWhitelist(Set<String> whitelist) {
    this.whitelist = whitelist;
  }

  @Override
  public void setBlacklist(Set<String> blacklist) {
    this.blacklist = blacklist;
  }
}

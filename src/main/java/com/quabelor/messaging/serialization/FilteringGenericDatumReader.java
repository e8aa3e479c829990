package com.quabelor.messaging.serialization;

import com.quabelor.messaging.schema.IgnoredXAvroGenericRecord;

import java.io.IOException;
import java.util.Set;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.Decoder;

/*
 * Generic datum reader that only reads records whose schema passes the white- and blacklist;
 * other records are returned as an IgnoredGenericRecord placeholder.
 */
class FilteringGenericDatumReader<D> extends GenericDatumReader<D> implements FilteringDatumReader {

  private Set<String> whitelist;
  private Set<String> blacklist;

  FilteringGenericDatumReader(Schema writer, Schema reader){
    super(writer, reader);
  }

  /**
   * Filtering uses this reader's own schema, not anything read from the input, so the decision is
   * the same for every datum.
   */
  @Override
  public D read(D reuse, Decoder in) throws IOException {
    // A SerializationException from the list check propagates to the caller unchanged.
    if (messageSchemaPassesWhiteAndBlacklist(getSchema(), whitelist, blacklist)) {
      return super.read(reuse, in);
    }
    else {
      // A rejected record yields a placeholder without reading its bytes, so the decoder is not
      // advanced past that datum.
      return (D) new IgnoredXAvroGenericRecord.IgnoredGenericRecord(getSchema());
    }
  }

  /**
   * The lists are held by reference; later changes to the passed sets affect filtering.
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

/*
 * Defines a nano protocol buffer message that holds a retention tag and an optional context
 * string, along with the integer tag constants it accepts. Serialization writes each field only
 * when it is set, then lets the superclass write extension and unknown fields. The size
 * computation checks the same conditions, so the computed size matches the bytes written. Parsing
 * loops over wire tags, keeps recognized retention values and the context string, and hands any
 * other tag to the superclass.
 */
package com.google.protos.datapol.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * Retention annotation messages and their tag values.
 */
public interface RetentionAnnotations {

  /**
   * Human-readable tags for common retention lifetime values.
   */
  public interface RetentionTag {
    /**
     * Zero is a real tag here and differs from the Integer.MIN_VALUE unset marker, so an explicit
     * RT_DEFAULT is still serialized.
     */
    public static final int RT_DEFAULT = 0;

    public static final int RT_OBSOLETE = 1;

    public static final int RT_WEEK = 10;
    public static final int RT_MONTH = 20;
    public static final int RT_5_WEEKS = 21;
    public static final int RT_QUARTER = 30;
    public static final int RT_HALF_A_YEAR = 40;
    public static final int RT_YEAR = 50;
    public static final int RT_YEAR_AND_A_HALF = 60;

    /**
     * Archival retention is a very long-term storage.
     */
    public static final int RT_ARCHIVAL = 1000;
  }

  /**
   * Data retention specification for a data type.
   */
  public static final class RetentionSpec extends ExtendableMessageNano<RetentionSpec> {

    /**
     * The desired retention, one of the {@link RetentionTag} values.
     * Integer.MIN_VALUE means unset; unknown values are ignored when parsing.
     */

    public int desiredRetention = Integer.MIN_VALUE;


    /**
     * The context attached to the retention, or null if unset.
     */

    public String context = null;


    /**
     * A shared zero-length array is created lazily with double-checked locking, and volatile makes
     * the assigned reference visible to other threads.
     */
    private static volatile RetentionSpec[] _emptyArray;
    public static RetentionSpec[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new RetentionSpec[0];
          }
        }
      }
      return _emptyArray;
    }

    public RetentionSpec() {
      // A value of -1 marks the serialized size as not yet computed.
      cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
          throws java.io.IOException {
      if (desiredRetention != Integer.MIN_VALUE) {
        output.writeInt32(1, desiredRetention);
      }
      if (context != null) {
        output.writeString(2, context);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // The count starts from the superclass size so that extension and unknown field bytes are
      // included, just as writeTo writes them.
      int size = super.computeSerializedSize();
      if (desiredRetention != Integer.MIN_VALUE) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, desiredRetention);
      }
      if (context != null) {
        size += CodedOutputByteBufferNano.computeStringSize(2, context);
      }
      return size;
    }

    @Override
    public RetentionSpec mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of input, which completes the message.
          case 0:
            return this;
          default: {
            // A false result stops parsing and returns the fields read so far.
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 with varint wire type (1 << 3 | 0). A value not listed, such as 15,
          // is dropped and leaves the earlier value unchanged.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case RetentionTag.RT_ARCHIVAL:
              case RetentionTag.RT_WEEK:
              case RetentionTag.RT_5_WEEKS:
              case RetentionTag.RT_MONTH:
              case RetentionTag.RT_QUARTER:
              case RetentionTag.RT_HALF_A_YEAR:
              case RetentionTag.RT_YEAR:
              case RetentionTag.RT_YEAR_AND_A_HALF:
              case RetentionTag.RT_OBSOLETE:
              case RetentionTag.RT_DEFAULT:
                desiredRetention = value;
                break;
            }
            break;
          }
          // Tag 18 is field 2, length-delimited (2 << 3 | 2). A later occurrence overwrites the
          // earlier string.
          case 18: {
            context = input.readString();
            break;
          }
        }
      }
    }

    public static RetentionSpec parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      // Parses the whole array into a new message and reports malformed bytes as
      // InvalidProtocolBufferNanoException.
      return MessageNano.mergeFrom(new RetentionSpec(), data);
    }

    public static RetentionSpec parseFrom(CodedInputByteBufferNano input)
        throws java.io.IOException {
      // Reads from the stream's current position until tag 0 or a stop from storeUnknownField.
      return new RetentionSpec().mergeFrom(input);
    }
  }

}

/*
 * Checks that a RetentionSpec nano protobuf message comes back unchanged from its own bytes, and
 * how parsing treats a retention value with no RetentionTag and a field it does not know.
 */
package com.google.protos.datapol.nano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.nano.MessageNano;
import com.google.protos.datapol.nano.RetentionAnnotations.RetentionSpec;
import com.google.protos.datapol.nano.RetentionAnnotations.RetentionTag;

import org.junit.Test;

public class RetentionSpecTest {

    @Test
    public void specComesBackFromItsBytes() throws Exception {
        RetentionSpec spec = new RetentionSpec();
        spec.desiredRetention = RetentionTag.RT_QUARTER;
        spec.context = "logs";

        // Serializing and then parsing must give back the same desiredRetention and context
        // values.
        RetentionSpec parsed = RetentionSpec.parseFrom(MessageNano.toByteArray(spec));

        assertEquals(RetentionTag.RT_QUARTER, parsed.desiredRetention);
        assertEquals("logs", parsed.context);
        // A message with no field set serializes to zero bytes.
        assertEquals(0, MessageNano.toByteArray(new RetentionSpec()).length);
    }

    @Test
    public void parsingDropsUnknownRetentionAndSkipsUnknownFields() throws Exception {
        // field 1 = RT_WEEK, field 1 = 7 (no RetentionTag), field 3 = 5 (unknown), field 2 = "a"
        byte[] data = {8, 10, 8, 7, 24, 5, 18, 1, 'a'};

        RetentionSpec parsed = RetentionSpec.parseFrom(data);

        // The later field-1 value has no RetentionTag, so it does not replace RT_WEEK, and the
        // unknown field 3 does not stop field 2 from being read.
        assertEquals(RetentionTag.RT_WEEK, parsed.desiredRetention);
        assertEquals("a", parsed.context);

        RetentionSpec unknownOnly = RetentionSpec.parseFrom(new byte[] {8, 7});
        // When the only retention value read is unknown, desiredRetention stays Integer.MIN_VALUE,
        // and context, never sent, stays null.
        assertEquals(Integer.MIN_VALUE, unknownOnly.desiredRetention);
        assertNull(unknownOnly.context);
    }
}

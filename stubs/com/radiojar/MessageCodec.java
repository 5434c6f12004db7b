// Stand-in helper for the radiojar protobuf messages: encodes a message with Java serialization and reads back only that message family's classes.
package com.radiojar;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.UncheckedIOException;

public final class MessageCodec {
    /**
     * Writes Java serialization, not protobuf wire format, so a real protobuf parser of these
     * messages cannot read the bytes.
     */
    public static byte[] encode(Serializable message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(message);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static <T> T decode(byte[] data, Class<T> type) throws InvalidProtocolBufferException {
        String family = type.getEnclosingClass().getName() + "$";
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!desc.getName().startsWith(family)) throw new InvalidClassException(desc.getName(), "not a message");
                return super.resolveClass(desc);
            }
        }) {
            return type.cast(in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new InvalidProtocolBufferException(e.toString());
        }
    }
}

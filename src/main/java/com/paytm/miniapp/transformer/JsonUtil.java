/*
 * Converts between JSON and Java objects through one shared Jackson ObjectMapper, configured once
 * in a static block. The deserialize overloads take bytes, a string or an input stream, with a
 * target Class or TypeReference. The serialize overloads produce a string or bytes. Every Jackson
 * failure is logged with the type and payload, then rethrown as an unchecked
 * MiniAppClientException carrying either the JSON-processing or the I/O error code. The stream
 * overload parses into a tree, re-encodes it as bytes and delegates to the byte-array overload.
 */
package com.paytm.miniapp.transformer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.paytm.miniapp.exceptions.MiniAppClientException;
import com.paytm.miniapp.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.paytm.miniapp.constants.ErrorCodes.IO_EXCEPTION;
import static com.paytm.miniapp.constants.ErrorCodes.JSON_PROCESSING_EXCEPTION;

public class JsonUtil {
    private static final Logger LOG = LoggerFactory.getLogger(JsonUtil.class);
    /**
     * Every method uses this single mapper, so a setting changed here or in the static block
     * affects all reads and writes.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.registerModule(new JavaTimeModule());
        // With this disabled, java.time values are written as ISO-style strings rather than
        // numeric timestamps.
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        // Unknown JSON fields are skipped instead of failing the read, and unrecognised enum names
        // are bound as null instead of raising an error.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
    }

    public static <T> T deserialize(byte[] data, Class<T> clazz) {
        T object = null;
        try {
            // JsonProcessingException extends IOException, so its catch must come first or the
            // code would not compile; the order is what picks the more specific error code.
            object = mapper.readValue(data, 0, data.length, clazz);
        } catch (JsonProcessingException e) {
            // The payload is decoded with the platform default charset and placed in full in both
            // the log and the exception message.
            LOG.error("Error deserializing json for class type : {} & data : {}", clazz, new String(data));
            LOG.error("Exception", e);
            throw new MiniAppClientException(JSON_PROCESSING_EXCEPTION,
                "Error deserializing json for class type : " + clazz + " & data : " + new String(data), e);

        } catch (IOException e) {
            LOG.error("Error deserializing json for class type : {} & data : {}", clazz, new String(data));
            LOG.error("Exception", e);
            throw new MiniAppClientException(IO_EXCEPTION,
                "Error deserializing json for class type : " + clazz + " & data : " + new String(data), e);
        }
        return object;
    }

    public static <T> T deserialize(String json, Class<T> clazz) {
        T object = null;
        try {
            // The same pattern applies here, with the string passed to Jackson as is.
            object = mapper.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            LOG.error("Error deserializing json for class type : {} & data : {}", clazz, json);
            LOG.error("Exception", e);
            throw new MiniAppClientException(JSON_PROCESSING_EXCEPTION,
                "Error deserializing json for class type : " + clazz + " & data : " + json, e);
        } catch (IOException e) {
            LOG.error("Error deserializing json for class type : {} & data : {}", clazz, json);
            LOG.error("Exception", e);
            throw new MiniAppClientException(IO_EXCEPTION,
                "Error deserializing json for class type : " + clazz + " & data : " + json, e);
        }
        return object;
    }

    public static <T> T deserialize(InputStream inputStream, Class<T> clazz) {
        byte[] data = null;
        try {
            // Read the stream's JSON content and re-encode it as bytes
            data = inputStream == null ? mapper.writeValueAsBytes(null)
                : mapper.writeValueAsBytes(mapper.readTree(inputStream));
        } catch (JsonProcessingException e) {
            LOG.error("Error deserializing json for class type {}", clazz);
            LOG.error("Exception", e);
            // If the read fails, data is still null, so Arrays.toString puts the text "null" in
            // the message rather than any payload.
            throw new MiniAppClientException(JSON_PROCESSING_EXCEPTION,
                "Error deserializing json for class type : " + clazz + " & data : " + Arrays.toString(data), e);
        } catch (IOException e) {
            LOG.error("Error deserializing json for class type {}", clazz);
            LOG.error("Exception", e);
            throw new MiniAppClientException(IO_EXCEPTION,
                "Error deserializing json for class type : " + clazz + " & data : " + Arrays.toString(data), e);
        }

        // The typed binding and its error handling happen in the byte-array overload, so the
        // stream content is parsed twice: once to a tree and once to the target class.
        return deserialize(data, clazz);
    }

    /**
     * A TypeReference keeps generic arguments such as a list of a given element type, which a
     * plain Class cannot express; the result is returned directly from the try block.
     */
    public static <T> T deserialize(byte[] data, TypeReference<T> typeReference) {
        try {
            return mapper.readValue(data, 0, data.length, typeReference);
        } catch (JsonProcessingException e) {
            LOG.error("Error deserializing json for class type : {} & data : {}", typeReference, new String(data));
            LOG.error("Exception", e);
            throw new MiniAppClientException(JSON_PROCESSING_EXCEPTION,
                "Error deserializing json for type : " + typeReference + " & data : " + new String(data), e);
        } catch (IOException e) {
            LOG.error("Error deserializing json for class type : {} & data : {}", typeReference, new String(data));
            LOG.error("Exception", e);
            throw new MiniAppClientException(IO_EXCEPTION,
                "Error deserializing json for class type : " + typeReference + " & data : " + new String(data), e);
        }
    }

    public static String serialize(Object object) {
        try {
            // A null object serialises to the string "null" rather than failing.
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            LOG.error("Error serializing json for data {}", object);
            LOG.error("Exception", e);
            throw new MiniAppClientException(JSON_PROCESSING_EXCEPTION,
                "Error serializing json " + StringUtil.getToString(object), e);
        }
    }

    /**
     * classType appears only in the error message; the bytes reflect the runtime type of object.
     */
    public static byte[] serialize(Class<?> classType, Object object) {
        byte[] data = null;
        try {
            data = mapper.writeValueAsBytes(object);
        } catch (JsonProcessingException e) {
            LOG.error("Error serializing json for data {}", object);
            LOG.error("Exception", e);
            throw new MiniAppClientException(JSON_PROCESSING_EXCEPTION,
                "Error serializing json for class " + classType + " and object " + StringUtil.getToString(object), e);
        }
        return data;
    }
}

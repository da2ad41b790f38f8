package au.com.pribetia.obfuscated;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Either sends files with a multipart/form-data HTTP POST request ({@link #kind} 0),
 * or describes one node of a type hierarchy ({@link #kind} 1).
 */
public class MultipartUploader {
    private static final String LINE_FEED = "\r\n";

    // 0 for a multipart upload, 1 for a type hierarchy node
    public final int kind;
    // charset of an upload, or the raw class of a type
    public Object charsetOrRawClass;
    // boundary of an upload, or the type itself
    public final Object boundaryOrType;
    // connection of an upload, or the parameterized form of a type
    public Object connectionOrGenericType;
    // output stream of an upload, or the super type
    public Object outputOrSuperType;
    // writer of an upload, or the sub type
    public Object writerOrSubType;

    /**
     * Creates a type hierarchy node for the given class or parameterized type.
     * @param type the type
     */
    public MultipartUploader(final Type type) {
        // A plain class has no parameterized form, so the raw class is the type itself and the
        // generic slot stays null.
        kind = 1;
        boundaryOrType = type;
        if (type instanceof Class) {
            charsetOrRawClass = (Class) type;
            connectionOrGenericType = null;
        } else {
            // Only Class and ParameterizedType are accepted; array, wildcard and type-variable
            // types throw here.
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalArgumentException("Type " + type.getClass().getName()
                        + " can not be used to construct HierarchicType");
            }
            ParameterizedType parameterizedType = (ParameterizedType) type;
            connectionOrGenericType = parameterizedType;
            // The raw class is taken from the parameterized type, so List<String> yields
            // List.class; the cast requires getRawType to return a Class.
            charsetOrRawClass = (Class) parameterizedType.getRawType();
        }
    }

    /**
     * This constructor initializes a new HTTP POST request with content type
     * set to multipart/form-data
     * @param requestURL the target URL
     * @param charset the charset
     * @throws IOException fail to open output stream
     */
    public MultipartUploader(final String requestURL, final String charset) throws IOException {
        kind = 0;
        charsetOrRawClass = charset;

        // creates a unique boundary based on time stamp
        String boundary = "===" + System.currentTimeMillis() + "===";
        boundaryOrType = boundary;

        URL url = new URL(requestURL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connectionOrGenericType = connection;
        connection.setUseCaches(false);
        connection.setDoOutput(true); // indicates POST method
        connection.setDoInput(true);
        // Request headers must be set before getOutputStream connects, because they cannot be
        // changed once connected.
        connection.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("User-Agent", "Wylas multipart Agent");

        OutputStream output = connection.getOutputStream();
        outputOrSuperType = output;
        // The writer auto-flushes and encodes headers in the given charset, while file bytes go
        // straight to the raw stream.
        writerOrSubType = new PrintWriter(new OutputStreamWriter(output, charset), true);
    }


    public MultipartUploader(final Type type, final Class rawClass, final ParameterizedType genericType, final MultipartUploader superType, final MultipartUploader subType) {
        kind = 1;
        this.boundaryOrType = type;
        this.charsetOrRawClass = rawClass;
        this.connectionOrGenericType = genericType;

        this.outputOrSuperType = superType;
        // The sub type starts null; copy() links it from the new super type after the child
        // exists.
        this.writerOrSubType = null;
    }

    /**
     * Copies this type hierarchy node and its super types, without the sub type.
     */
    public MultipartUploader copy() {
        // The super type chain is copied first so the new super's sub type can point back at the
        // new node; the sub type of this node is not copied.
        MultipartUploader newSuperType = (outputOrSuperType == null) ? null : ((MultipartUploader) outputOrSuperType).copy();
        MultipartUploader newMultipartUploader = new MultipartUploader((Type) boundaryOrType, (Class) charsetOrRawClass,
                (ParameterizedType) connectionOrGenericType, newSuperType, null);
        if (newSuperType != null) {
            newSuperType.writerOrSubType = newMultipartUploader;
        }
        return newMultipartUploader;
    }

    /**
     * Adds a file part.
     *
     * @param fieldName uploaded file's name
     * @param uploadFile File to be uploaded
     * @throws java.io.IOException fail to copy input data
     */
    public void addFilePart(final String fieldName, final File uploadFile) throws IOException {
        PrintWriter writer = (PrintWriter) writerOrSubType;
        String fileName = uploadFile.getName();
        writer.append("--").append((String) boundaryOrType).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"")
                .append(fieldName)
                .append("\"; filename=\"")
                .append(fileName)
                .append("\"")
                .append(LINE_FEED);
        writer.append("Content-Type: ")
                .append(URLConnection.guessContentTypeFromName(fileName))
                .append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Headers must be flushed before raw bytes are written, or the file content could reach
        // the stream ahead of its part headers.
        writer.flush();

        try (FileInputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                ((OutputStream) outputOrSuperType).write(buffer, 0, bytesRead);
            }
            ((OutputStream) outputOrSuperType).flush();
        }

        // This CRLF ends the file body before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return the status code and the lines of the response
     * @throws IOException Thrown when
     * <ul>
     * <li>no response is received from the server</li>
     * <li>input stream cannot be created</li>
     * </ul>
     */
    public MultipartResponse finish() throws IOException {
        PrintWriter writer = (PrintWriter) writerOrSubType;
        HttpURLConnection connection = (HttpURLConnection) connectionOrGenericType;
        writer.append(LINE_FEED).flush();
        // The closing delimiter is the boundary between "--" and "--", which ends the multipart
        // body.
        writer.append("--").append((String) boundaryOrType).append("--").append(LINE_FEED);
        // Closing the writer also closes the request stream; this has to happen before the
        // response is read.
        writer.close();

        // reads the server's status code first
        int status = connection.getResponseCode();
        ArrayList<String> response = new ArrayList<>();
        // An error status has its body on the error stream (getInputStream throws for it).
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                status < 400 ? connection.getInputStream() : connection.getErrorStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        } finally {
            connection.disconnect();
        }

        return new MultipartResponse(status, response);
    }

    @Override
    public String toString() {
        // Upload instances fall back to Object's toString.
        switch (kind) {
            case 1: {
                ParameterizedType genericType = (ParameterizedType) connectionOrGenericType;
                // The parameterized form is used when present, otherwise the raw class name.
                return (null != genericType) ? genericType.toString() : ((Class) charsetOrRawClass).getName();
            }
            default:
                return super.toString();
        }
    }
}

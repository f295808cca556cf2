/*
 * Entry points for reading and writing one value in the AMF3 format. Each call gets fresh
 * reference tables and a resolver chain in which the caller's resolver, if given, is tried before
 * a ReflectiveObjectMapper fallback.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Read/write serialized objects.
 */
public final class ObjectStreams
{
    /**
     * Reads an object from the stream.
     */
    public static Object read(InputStream stream, ClassResolver objectCreator) throws IOException
    {
        return Amf3Reader.readValue(stream, new DefaultReferenceTables(), createCompositeCreator(objectCreator));
    }

    /**
     * Writes an object to the stream.
     */
    public static void write(OutputStream stream, Object object, ClassResolver objectCreator) throws IOException
    {
        // Output goes through a 64 KiB buffer, so the flush afterwards is needed for the bytes to
        // reach the stream; the stream itself is left open.
        ExtendedDataOutput output = new ExtendedDataOutput(new BufferedOutputStream(stream, 64 * 1024));
        Amf3Writer.writeValue(output, object, new DefaultReferenceTables(), createCompositeCreator(objectCreator));
        output.flush();
    }

    // internal methods

    private static ClassResolver createCompositeCreator(ClassResolver objectCreator) throws IOException
    {
        CompositeObjectCreator creator = new CompositeObjectCreator();

        if(objectCreator != null)
        {
            creator.addCreator(objectCreator);
        }

        creator.addCreator(new ReflectiveObjectMapper());

        return creator;
    }

    /**
     * Constructor made private to prevent instantiation.
     */
    private ObjectStreams()
    {
        // do nothing
    }
}

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

// RecordData.java — almacenamiento RMS
//
// Formato del RecordStore:
//
//   Registro 1  — cabecera (firma "MFS00" e indice de registros)
//   Registro 2+ — cada registro de datos ocupa su propio registro
//
// El indice (datos de cabecera) se decodifica en initTables() al inicio
// y permanece en heap durante toda la sesion. Los registros individuales
// se cargan bajo demanda mediante loadRecord()/saveRecord().
//
// Patron de uso tipico:
//   RecordData rd = new RecordData("3");
//   rd.loadRecord();
//   DataInputStream in = rd.openReader();
//   ... leer campos ...
//   in.close();
//
//   DataOutputStream out = rd.openWriter();
//   ... escribir campos ...
//   out.flush();
//   rd.saveRecord();       // escribe y libera memoria

public final class RecordData {

    private static RecordStore store = null;

    // estado estatico compartido entre todas las instancias
    private static int recordCount;     // numero de registros de datos
    private static int bodyLength;      // bytes del cuerpo de registro 1
    private static byte[] headerBytes;  // cabecera codificada del indice
    private static byte[][] recordCache; // cache por slot de registro

    // estado por instancia
    private String recordName;          // clave de este registro
    private int recordIndex;            // indice en recordCache[]
    private java.io.ByteArrayOutputStream outBuffer; // escritura en curso

    /**
     * Localiza este registro en los datos importados usando correspondencia
     * de cadena en orden de insercion. recordIndex queda 0 si no se
     * encuentra la clave.
     */
    public RecordData(final String key) throws Exception {
        recordName = key;
        recordIndex = 0;
        outBuffer = null;

        // The index is a sequence of entries: a UTF name, an int and a short. Entries are matched
        // in stored order, and the first equal name wins.
        java.io.DataInputStream scan = new java.io.DataInputStream(
                new ByteArrayInputStream(headerBytes));

        for (int i = 0; i < recordCount; i++) {
            if (scan.readUTF().equals(recordName)) {
                // The int and short are consumed here, so after a match the stream is already past
                // this entry's fixed 6 bytes.
                scan.readInt();   // sin usar
                scan.readShort(); // tamano del registro
                recordIndex = i;
                break;
            }
            // The 6 bytes are the int (4) plus the short (2). The name was already consumed by
            // readUTF.
            scan.skip(6); // entero 4 + corto 2
        }

        scan.close();
    }

    // ---- gestion del cache de registros -------------------------------

    public final void loadRecord() throws Exception {
        // Record 1 holds the header, so data slot i is record i + 2. For example, slot 0 is record
        // 2.
        recordCache[recordIndex] = store.getRecord(recordIndex + 2);
    }

    public final void saveRecord() throws Exception {
        // Does nothing unless loadRecord was called first. Without a prior openWriter, the cached
        // bytes are only released and nothing is written back.
        if (recordCache[recordIndex] != null) {
            if (outBuffer != null) {
                byte[] out = outBuffer.toByteArray();
                // The stored record length never changes. Output longer than the cached record is
                // truncated. Shorter output overwrites only its own prefix, and the old tail bytes
                // are kept.
                if (out.length > recordCache[recordIndex].length) {
                    // registro creciendo mas alla del tamano original;
                    // los bytes sobrantes se descartan
                    System.out.println("ERROR: "
                            + (out.length - recordCache[recordIndex].length));
                }
                int copy = out.length < recordCache[recordIndex].length
                        ? out.length : recordCache[recordIndex].length;
                // Copies the first min(out.length, cached length) bytes, counting down from the
                // end.
                while (--copy >= 0) {
                    recordCache[recordIndex][copy] = out[copy];
                }
                store.setRecord(recordIndex + 2, recordCache[recordIndex], 0, recordCache[recordIndex].length);
                outBuffer = null;
            }
            // Frees the slot so only records currently in use stay in memory.
            recordCache[recordIndex] = null;
        }
    }

    // ---- acceso de lectura y escritura --------------------------------

    public final java.io.DataInputStream openReader() throws Exception {
        // Requires loadRecord first; otherwise the slot is null.
        return new java.io.DataInputStream(new ByteArrayInputStream(recordCache[recordIndex]));
    }

    public final java.io.DataOutputStream openWriter() throws Exception {
        // Each call discards any earlier unsaved output for this instance.
        outBuffer = new java.io.ByteArrayOutputStream();
        return new java.io.DataOutputStream(outBuffer);
    }

    // ---- utilidades estaticas de RecordStore --------------------------

    /**
     * Devuelve true si rms.bin fue importado correctamente
     * (registro 1 existe y comienza con "MFS00").
     */
    public static boolean hasValidStore() {
        boolean ok = false;
        try {
            openStore(false);
            // Needs more than one record, meaning the header plus at least one data record, before
            // checking the 5-byte signature.
            if (store.getNumRecords() > 1) {
                // Any exception, including a record shorter than 5 bytes, leaves ok false.
                ok = new String(store.getRecord(1), 0, 5).equals("MFS00");
            }
        } catch (Exception e) {
        }
        closeStore();
        return ok;
    }

    /**
     * Importa rms.bin a registros del RecordStore. El formato de rms.bin es:
     *   [0..4]   'M','F','S','0','0'  (cabecera de 5 bytes)
     *   [5..6]   recordCount
     *   [7..8]   bodyLength de registro 1
     *   [9..10]  headerLength de registro 1
     *   [11..]   bytes de cabecera, luego los registros en bruto
     */
    public static void importData(final String fileName) throws Exception {
        // Creates the store if it is missing.
        openStore(true);

        // Counted before any record is added. It is used to decide whether to overwrite existing
        // records or append new ones.
        int existing = store.getNumRecords();
        java.io.DataInputStream in = Timing.openResource(fileName);

        in.skip(5);
        recordCount = in.readShort();
        bodyLength = in.readShort();
        headerBytes = new byte[in.readShort()];
        in.readFully(headerBytes);
        in.close();

        // leer el cuerpo de registro 1 en un buffer temporal
        java.io.DataInputStream body = Timing.openResource(fileName);
        // The second stream starts again at byte 0, so firstRecord is the first bodyLength bytes
        // of the file, signature included. body then continues with the raw data records.
        byte[] firstRecord = new byte[bodyLength];
        body.readFully(firstRecord);

        // crear registro 1 (reservado para la cabecera) si el almacen esta vacio
        if (existing == 0) {
            // Reserves record ID 1 so the data records get IDs 2 and up. The placeholder is
            // replaced at the end.
            store.addRecord(new byte[5], 0, 5);
        }

        java.io.DataInputStream hdr = new java.io.DataInputStream(
                new ByteArrayInputStream(headerBytes));

        for (int rec = 0; rec < recordCount; rec++) {
            hdr.readUTF(); // nombre de registro (no necesario para la importacion)
            hdr.readInt();

            // The short in the index is the byte length of each record, read in index order.
            byte[] data = new byte[hdr.readShort()];
            body.readFully(data);
            // Pauses 250 ms per record. For example, 20 records add 5 s to the import.
            Timing.sleep(250L);

            // Record rec + 2 already exists when rec + 2 <= existing. Otherwise it is appended,
            // which yields the next ID.
            if (1 + rec < existing) {
                store.setRecord(rec + 2, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        }

        hdr.close();

        // registro 1 lleva la cabecera (firma MFS00 e indice)
        store.setRecord(1, firstRecord, 0, firstRecord.length);

        body.close();
        closeStore();
    }

    /**
     * Lee la cabecera de datos desde el registro 1 del almacen.
     * Debe llamarse una vez al inicio (tras confirmar que el almacen es valido).
     */
    public static void initTables() throws Exception {
        // The store is left open because loadRecord and saveRecord use it for the rest of the
        // session.
        openStore(false);

        java.io.DataInputStream hdr = new java.io.DataInputStream(
                new ByteArrayInputStream(store.getRecord(1)));

        hdr.skip(5); // saltar firma
        recordCount = hdr.readShort();
        bodyLength = hdr.readShort();
        headerBytes = new byte[hdr.readShort()];

        // One cache slot per data record, all initially null.
        recordCache = new byte[recordCount][];
        hdr.readFully(headerBytes);
        hdr.close();
    }

    private static void openStore(boolean create) throws Exception {
        store = RecordStore.openRecordStore("store", create);
    }

    private static void closeStore() {
        try {
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
        }
    }
}

/*
 * Holds the saved game values and the music setting as public fields and persists them as one
 * record in the record store named fotd.ini. The constructor sets defaults and then loads. If
 * loading fails in any way, it adds a new record holding the current field values, and saveRecords
 * later overwrites that record in place. Every read and write uses the same layout: five ints in
 * field order, then one boolean, 21 bytes in all.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The class that handles the saving and loading of user's preferences.
 *
 */
public final class SettingsStore
{
    private String fileName;
    /**
     * This is the id of the record that saveRecords overwrites; loadRecords sets it, or
     * createRecord sets it before adding the record.
     */
    private int recordId;
    public int savedGame = 0;
    public int level = 1;
    public int score = 0;
    public int health = 0;
    public int bubbleMode = 0;
    /**
     * The constructor calls resetDefaults, so music starts enabled despite this initializer.
     */
    public boolean musicEnabled = false;

    /**
     * Constructor for <code>SettingsStore</code>.
     */
    public SettingsStore()
    {
        super();

        resetDefaults();

        fileName = "fotd.ini";
        if ( !loadRecords() )
            createRecord();
    }
    
    
    private void resetDefaults()
    {
    	savedGame = 0;
        musicEnabled = true;
        level = 1;
        score = 0;
        health = 0;
        bubbleMode = 0;
    }

    /**
     * Loads the existing records from storage.
     */
    private boolean loadRecords()
    {
        RecordStore store = null;
        RecordEnumeration e = null;
        int recordsNumber = 0;
        boolean success = true;

        try
        {
            // Passing true creates the store if it is absent, so a first run finds no records and
            // takes the default path.
            store = RecordStore.openRecordStore( fileName, true );
        }
        catch ( RecordStoreException ex )
        {
            System.out.println( ex );
            ex.printStackTrace();
            // without a store there is nothing to read
            return false;
        }
        try
        {
            recordsNumber = store.getNumRecords();
        }
        catch ( RecordStoreException ex )
        {
            System.out.println( ex );
            ex.printStackTrace();
            success = false;
        }

        // If counting fails, recordsNumber stays 0 and the no-records branch runs.
        if ( recordsNumber > 0 )
        {
            try
            {
                e = store.enumerateRecords( null, null, false );
            }
            catch ( RecordStoreException ex )
            {
                System.out.println( ex );
                ex.printStackTrace();
                success = false;
            }

            try
            {
                // Each record is read in turn and overwrites the fields and recordId. With several
                // records, the last one enumerated wins; a null comparator sets no order.
                while ( e.hasNextElement() )
                {
                    int id = e.nextRecordId();
                    ByteArrayInputStream bais = new ByteArrayInputStream( store.getRecord( id ) );
                    DataInputStream input = new DataInputStream( bais );

                    try
                    {
                        recordId = id;
                        // The read order must match the write order in saveRecords and
                        // createRecord.
                        savedGame = input.readInt();
                        level = input.readInt();
                        score = input.readInt();
                        health = input.readInt();
                        bubbleMode = input.readInt();
                        
                        musicEnabled = input.readBoolean();
                    }
                    catch ( EOFException ex )
                    {
                        System.out.println( ex );    
                        ex.printStackTrace();
                        success = false;
                        // A cut record is dropped with what was read from it, so the default
                        // record that createRecord adds replaces it.
                        resetDefaults();
                        store.deleteRecord( id );
                    }
                }
                e.destroy();
            }
            catch ( RecordStoreException ex )
            {
                System.out.println( ex );
                ex.printStackTrace();
                success = false;
            }
            catch ( IOException ex )
            {
                // Other read errors end the loop and can leave fields taken from a partly read
                // record.
                System.out.println( ex );
                ex.printStackTrace();
                success = false;
            }
        }
        else
        {
            // no records, start a default value
            success = false;
        }

        try
        {
            // A close failure also returns false, which makes the constructor add a fresh record.
            store.closeRecordStore();
        }
        catch ( RecordStoreException ex )
        {
            System.out.println( ex );
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Saves the records in storage.
     * @return Whether the record was written; false when the store could not be opened or written.
     */
    public final boolean saveRecords()
    {
        // This assumes recordId names an existing record. If it does not, setRecord throws a
        // RecordStoreException subclass and the method returns false.
        int id = recordId;
        boolean success = true;

        // write data to record store
        RecordStore store = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream( baos );

        try
        {
            store = RecordStore.openRecordStore( fileName, true );
        }
        catch ( RecordStoreException ex )
        {
            System.out.println( ex );
            ex.printStackTrace();
            // without a store nothing can be saved
            return false;
        }

        try
        {
            // The layout matches what loadRecords reads: five 4-byte ints and then a 1-byte
            // boolean.
            output.writeInt( savedGame );
            output.writeInt( level );
            output.writeInt( score );
            output.writeInt( health );
            output.writeInt( bubbleMode );
            
            output.writeBoolean( musicEnabled );

            output.flush();
        }
        catch ( java.io.IOException ex )
        {
            System.out.println( ex );
            ex.printStackTrace();
            success = false;
        }
        byte data[] = baos.toByteArray();

        // just set the record, assume it already exists
        try
        {
            store.setRecord( id, data, 0, data.length );
            baos.reset();
        }
        catch ( RecordStoreException ex )
        {
            System.out.println( ex );
            ex.printStackTrace();
            success = false;
        }

        try
        {
            store.closeRecordStore();
        }
        catch ( RecordStoreException ex )
        {
            System.out.println( ex );
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Starts a default record.
     */
    private void createRecord()
    {
        RecordStore store = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream( baos );
        int id;

        try
        {
            store = RecordStore.openRecordStore( fileName, true );
        }
        catch ( RecordStoreException ex )
        {
            System.out.println( ex );
            ex.printStackTrace();
            // without a store no record can be added; the defaults stay in the fields
            return;
        }

        try
        {
            try
            {
                // getNextRecordID gives the id the next addRecord will receive, so recordId is
                // known before the record exists. If it fails, 0 is used.
                id = store.getNextRecordID();
            }
            catch ( RecordStoreException ex )
            {
                id = 0;
                System.out.println( ex );
                ex.printStackTrace();
            }

            recordId = id;

            // These are the current fields: the defaults, or any values loadRecords read before it
            // reported failure.
            output.writeInt( savedGame );
            output.writeInt( level );
            output.writeInt( score );
            output.writeInt( health );
            output.writeInt( bubbleMode );

            output.writeBoolean( musicEnabled );

            output.flush();
        }
        catch ( java.io.IOException ex )
        {
            System.out.println( ex );
            ex.printStackTrace();
        }

        byte data[] = baos.toByteArray();

        try
        {
            // Failures here are only logged; the constructor gets no signal and the fields keep
            // their values.
            store.addRecord( data, 0, data.length );
            baos.reset();
        }
        catch ( RecordStoreException ex )
        {
            System.out.println( ex );
            ex.printStackTrace();
        }

        try
        {
            store.closeRecordStore();
        }
        catch ( RecordStoreException ex )
        {
            System.out.println( ex );
            ex.printStackTrace();
        }
    }
}

/*
 * Keeps the player's level in the "BurningClouds" record store as a decimal string written with
 * writeUTF. updateLevel compares a new level with the stored records and rebuilds the store when
 * the new level is higher. writeLevel appends one record, and readLevel returns the last record
 * read, or "0" if there are none. Each method opens the store itself and closes it before
 * returning, and caught exceptions are printed while execution carries on.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class LevelStore
{
  /**
   * updateLevel and writeLevel share this field, and writeLevel reassigns it on every call.
   */
  private static RecordStore store;
  
  // Stores the given level if none is stored yet or if it is higher than a stored one.
  public final static void updateLevel(int level)
  {
    byte[] buffer = null;
    RecordEnumeration enumeration;
    int count = 0;
    
    try
    {
      store = RecordStore.openRecordStore( "BurningClouds", true );
      
      // Zero records means nothing has been saved yet, so the level is written without comparison;
      // count also stays 0 if opening the store failed.
      count = store.getNumRecords();
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    
    if (count == 0)
    {
      LevelStore.writeLevel(level);
    }
    else 
    {
      enumeration = null;
      
      try
      {
        enumeration = store.enumerateRecords(null, null, true);
      }
      catch( Exception e )
      {
        e.printStackTrace();
      }

      // For example, a stored "2" with level 5 gives 2 < 5, so the store is wiped and "5" is
      // written. A stored "5" with level 3 leaves everything unchanged.
      while( enumeration.hasNextElement() == true )
      {
        buffer = null;
        
        String myData = null;
        
        try
        {
          buffer = enumeration.nextRecord();

          ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
          DataInputStream dis = new DataInputStream(bais);
        
          myData = dis.readUTF();
        }
        catch( Exception e )
        {
          e.printStackTrace();
        }
        
        int myCurrentLevel = Integer.parseInt( myData );
        
        // Deleting the whole store keeps a single level record afterwards. The store is closed
        // first because deleteRecordStore refuses a store that is still open.
        if( myCurrentLevel < level )
        {
          try
          {
            store.closeRecordStore();
          }
          catch( Exception e )
          {
            e.printStackTrace();
          }
          
          try
          {
            RecordStore.deleteRecordStore( "BurningClouds" );
          }
          catch( Exception e )
          {
            e.printStackTrace();
          }
          
          LevelStore.writeLevel( level );
          
          return;
        }        
      }
    }
    
    try
    {
      store.closeRecordStore();
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    
  }
  
  public final static void writeLevel( int level )
  {
   
    try
    {
      store = RecordStore.openRecordStore( "BurningClouds", true );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream( baos );
    
    try
    {
      // For level 12, writeUTF emits a two-byte length of 2 and then the characters '1' and '2',
      // four bytes in all.
      dos.writeUTF( String.valueOf(level) );
    }
    catch( IOException e )
    {
      e.printStackTrace();
    }
    
    byte[] buffer = baos.toByteArray();

    try
    {
      // addRecord appends, so any records already in the store stay beside the new one.
      store.addRecord( buffer, 0, buffer.length );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
        
    try
    {
      store.closeRecordStore();
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    
  }
  
  public final static String readLevel()
  {
    RecordStore recordStore = null;
    RecordEnumeration enumeration;
    byte[] buffer = null;
    
    try
    {
      recordStore = RecordStore.openRecordStore( "BurningClouds", true );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    

    enumeration = null;
    try
    {
      enumeration = recordStore.enumerateRecords(null, null, true);
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }

    String myLevel = null;
    
    // Every record is read, but myLevel keeps only the last one the enumeration yields, so with
    // several records the result depends on enumeration order.
    while( enumeration.hasNextElement() == true )
    {
      buffer = null;
      
      String myData = null;
      
      try
      {
        buffer = enumeration.nextRecord();

        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        DataInputStream dis = new DataInputStream(bais);
      
        myData = dis.readUTF();
      }
      catch( Exception e )
      {
        e.printStackTrace();
      }
      
      myLevel = myData;
    }
            
    try
    {
      recordStore.closeRecordStore();
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    
    // An empty store leaves myLevel null, which gives the default level "0".
    if( myLevel == null )
    {
      return String.valueOf( 0 );
    }
    else
    {
      return myLevel;
    } 
  }
       
}

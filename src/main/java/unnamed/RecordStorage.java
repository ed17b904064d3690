/*
 * Wraps a single MIDP record store, opened or created by name in the constructor. Record
 * exceptions are caught and ignored, so a failure shows up only in the return value.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStorage {
   private String storeName;
   private RecordStore store;

   public RecordStorage(String storeName) {
      try {
         this.storeName = storeName;
         this.store = RecordStore.openRecordStore(this.storeName, true);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreException e) {
      }

   }

   public final byte[] readRecord(int recordId) {
      byte[] data = null;

      try {
         // Returns null if the read fails.
         data = this.store.getRecord(recordId);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreException e) {
      }

      return data;
   }

   public final void writeRecord(int recordId, byte[] data, int offset, int length) {
      try {
         this.store.setRecord(recordId, data, offset, length);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreException e) {
      }

   }

   public final int addRecord(byte[] data, int offset, int length) {
      int recordId = 0;

      try {
         // Returns 0 on failure; RMS record IDs start at 1, so 0 is never a valid ID.
         recordId = this.store.addRecord(data, offset, length);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreException e) {
      }

      return recordId;
   }
}

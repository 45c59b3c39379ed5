/*
 * Stores strings in one RMS record store, opened or created by name in the constructor, with each
 * string written as a writeUTF record. The last record is the one whose ID is one below
 * getNextRecordID, so reads and updates work on the most recent add. Record store and stream
 * errors are printed and then ignored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreHelper{
	private RecordStore store=null;
	public RecordStoreHelper(String name){
		try{
		store = RecordStore.openRecordStore(name,true);
		}catch(RecordStoreException e){
			System.out.println("[RMS] "+e);
			e.printStackTrace();
		}
		
	}
	
	public void close(){
		try{
			store.closeRecordStore();
		}catch(RecordStoreException e){
			System.out.println("[RMS] "+e);
			e.printStackTrace();
		}
	}
	
	public void addRecord(String s){
		ByteArrayOutputStream boutput = new ByteArrayOutputStream ( );

		DataOutputStream doutput = new DataOutputStream(boutput);

		try{
			doutput.writeUTF(s);
		}catch(IOException e){
			System.out.println(e);
			e.printStackTrace();
		}

		// writeUTF puts a two-byte length before the modified UTF-8 bytes, so "abc" becomes 5
		// bytes, the layout readUTF expects.
		byte[] b = boutput.toByteArray();
		
		
		try{
			store.addRecord(b, 0, b.length);
		}catch (RecordStoreException e){
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
	public String readLastString(){
		byte[] recData=null;
		
		try {
			// After three adds with IDs 1 to 3, getNextRecordID gives 4, so record 3 is read.
			int lastIndex = store.getNextRecordID()-1;
			recData = store.getRecord(lastIndex);
		}catch (RecordStoreException e){
			System.out.println(e);
			e.printStackTrace();
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream (recData);

		DataInputStream dais = new DataInputStream (bais);

		// If decoding fails, the empty string is returned.
		String string="";
		
		try {
			string = dais.readUTF();
		} catch (Exception e){
			System.out.println(e);
			e.printStackTrace();
		}
		return string;
	}
	
	public void updateLastRecord(String s){
		ByteArrayOutputStream boutput = new ByteArrayOutputStream ( );

		DataOutputStream doutput = new DataOutputStream(boutput);

		try{
			doutput.writeUTF(s);
		}catch(IOException e){
			System.out.println(e);
			e.printStackTrace();
		}

		byte[] b = boutput.toByteArray();
		
		try {
				int lastIndex = store.getNextRecordID()-1;
				// setRecord overwrites the existing record in place, so the record count does not
				// change.
				store.setRecord(lastIndex, b, 0, b.length);
		}catch (RecordStoreException e){
			System.out.println(e);
			e.printStackTrace();
		}

	}
	
	public int getRecordCount(){
		int number=0;
		try{
			// Any exception leaves the count at 0.
			number = store.getNumRecords();
		}catch(Exception e){}
		return number;
	}
}

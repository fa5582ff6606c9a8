/*
 * Sends each byte write to every stream in the given array, in array order. The byte buffer given
 * to the superclass only fills the constructor argument.
 */
package com.ibm.ccl.ut.help.info;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class MultiPrintStream extends PrintStream{
	private PrintStream[] streams;
	
	public MultiPrintStream(PrintStream[] streams){
		super(new ByteArrayOutputStream());
		// Stores the caller's array itself, so later changes to that array change where output
		// goes.
		this.streams = streams;
	}
	
	public void write(int b){
		for(int s = 0; s < streams.length; s++)
			streams[s].write(b);
	}
	
	public void write(byte[] b) throws IOException{
		for(int s = 0; s < streams.length; s++)
			streams[s].write(b);
	}	
	
	public void write(byte[] b, int off, int len){
		for(int s = 0; s < streams.length; s++)
			streams[s].write(b, off, len);
	}		
}

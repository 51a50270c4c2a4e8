/*
 * Reads internal asset files through libGDX in chunks of up to 1000 bytes, either as raw text or
 * as comma-separated number lists parsed into byte or short arrays. Each loader strips a leading
 * slash so the path works as an internal file handle, logs the load, and closes the stream before
 * it returns normally. The list loaders stop at a "}" token that is followed by a comma.
 * loadByteMatrix instead reads exactly width×height values, row by row.
 */
package com.taltavik.engine;

import com.badlogic.gdx.Gdx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader{

	public static byte[][] loadByteMatrix(String path, int width, int height) throws IOException{
		if(path.startsWith("/"))
			path = path.substring(1);

		Log.logWithLevel("Loading..."+path, (short) 1);
		// Rows are counted by height and columns by width, so in mat[x][y] x is the row index
		// despite its name.
		byte [][] mat = new byte[height][width];
		String numStr = "";
		InputStream is = Gdx.files.internal(path).read();
		byte [] data = readChunk(is);
		int index = 0;
		char c;
		for(int x=0;x<height;x++)
			for(int y=0;y<width;){
				// Characters up to the next comma form one value, and every value, the last
				// included, needs a trailing comma: "1,2,3,4," with width 2 and height 2 gives
				// {{1,2},{3,4}}.
				do{
					c = (char)data[index++];		
					if(index>=data.length){
						data = readChunk(is);
						index = 0;
					}
					
					if(c == ',')
						break;
					
					numStr+=c;
				}while(true);
				// Each value must fit a signed byte, -128 to 127, or parseByte throws
				// NumberFormatException.
				mat[x][y++] = Byte.parseByte(numStr);
				numStr = "";
				
			}
		is.close();
		return mat;
	}

	public static byte[] loadBytes(String path) throws IOException{
		if(path.startsWith("/"))
			path = path.substring(1);

		Log.logWithLevel("Loading..."+path, (short) 1);
		byte[] numbers = new byte[1000];
		byte [] data;
		String numStr = "";
		InputStream is = Gdx.files.internal(path).read();
		data = readChunk(is);
		int index = 0;
		char c;
		int num = 0;
		while(true){
			c = (char)data[index++];
			if(index>=data.length){
				data = readChunk(is);
				index = 0;
			}
			
			if(c == ','){
				// "}" is only recognised as a token of its own between commas, so "5,6,}," yields
				// {5,6}.
				if(numStr.equals("}")){
					byte [] result = new byte[num];
					System.arraycopy(numbers, 0, result, 0, num);
					is.close();
					return result;
				}else{
					// Capacity grows by 1000 entries at a time, and the result is copied into an
					// array of exactly num entries.
					if(num>=numbers.length)
						numbers = resizeBytes(numbers, 1000);
					numbers[num] = Byte.parseByte(numStr);
					numStr = "";
					num++;
				}
			}else
				numStr+= c;
		}
	}

	public static short[] loadShorts(String path) throws IOException{
		if(path.startsWith("/"))
			path = path.substring(1);

		Log.logWithLevel("Loading..."+path, (short) 1);
		short[] numbers = new short[1000];
		byte [] data;
		String numStr = "";
		InputStream is = Gdx.files.internal(path).read();
		data = readChunk(is);
		int index = 0;
		char c;
		int num = 0;
		while(true){
			c = (char)data[index++];
			if(index>=data.length){
				data = readChunk(is);
				index = 0;
			}
			
			if(c == ','){
				if(numStr.equals("}")){
					short [] result = new short[num];
					System.arraycopy(numbers, 0, result, 0, num);
					is.close();
					return result;
				}else{
					if(num>=numbers.length)
						numbers = resizeShorts(numbers, 1000);
					// Values must fit a short, -32768 to 32767, or parseShort throws.
					numbers[num] = Short.parseShort(numStr);
					numStr = "";
					num++;
				}
			}else
				numStr+= c;
		}
	}
	

	public static String loadText(String path) throws IOException{
		if(path.startsWith("/"))
			path = path.substring(1);

		Log.logWithLevel("Loading..."+path, (short) 1);
		ByteArrayOutputStream txt = new ByteArrayOutputStream();
		InputStream is = Gdx.files.internal(path).read();
		byte[] chunk;
		// The chunks are joined before the text is decoded with the default charset, so a
		// multi-byte character split across two chunks stays whole.
		while( (chunk = readChunk(is)) != null){
			txt.write(chunk);
		}
		is.close();
		return txt.toString();
	}

	private static byte[] resizeBytes(final byte[] src, final int extra){
		byte[] tmp = new byte[src.length + extra];
		System.arraycopy(src, 0, tmp, 0, src.length);
		return tmp;
	}
	
	private static short[] resizeShorts(final short[] src, final int extra){
		short[] tmp = new short[src.length + extra];
		System.arraycopy(src, 0, tmp, 0, src.length);
		return tmp;
	}
	
	/**
	 * Returns a copy holding only the bytes actually read, or null at end of stream; a read of
	 * zero bytes is also treated as the end.
	 */
	private static byte[] readChunk(InputStream is) throws IOException{
		byte[] chunk = new byte[1000];
		int i = is.read(chunk, 0, chunk.length);
		if(i==0 || i==-1)
			return null;
		byte[] res = new byte[i];
		System.arraycopy(chunk, 0, res, 0, i);
		return res;
	}
}

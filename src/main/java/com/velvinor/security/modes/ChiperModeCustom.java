/*
 * Stores files in a stub-delimited layout. The layout is a 16-byte stub, then the first 16384
 * bytes DES-encrypted through ChiperModeDES with the given key. After that comes each following
 * chunk of up to 65536 plain bytes, preceded by a stub, and finally a closing stub. encryptFile
 * builds this through addHeaderStubs. getData and decryptVideo undo it through the two
 * removeHeaderStubs versions, into memory or into a temporary file. Both default to the key from
 * VelvinorKeyGenerator. The des field is created lazily and shared by later decryptions on the
 * same instance. The static helpers and the other stub methods handle simpler layouts: an AES
 * stream with encrypted markers at both ends, and stubs around the whole file or before each
 * chunk.
 */
package com.velvinor.security.modes;

import com.velvinor.security.VelvinorKeyGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ChiperModeCustom implements InterfaceChiperMode {
	
	
	/**
	 * Marker written between sections. The constructor sets index i to i for 1 to 15 and leaves
	 * index 0 at zero. Its length of 16 fixes how many bytes every reader skips per stub.
	 */
	private byte[] stub;

	public ChiperModeCustom() {
		this.stub = new byte[16];
		this.stub[1] = 1;
		this.stub[2] = 2;
		this.stub[3] = 3;
		this.stub[4] = 4;
		this.stub[5] = 5;
		this.stub[6] = 6;
		this.stub[7] = 7;
		this.stub[8] = 8;
		this.stub[9] = 9;
		this.stub[10] = 10;
		this.stub[11] = 11;
		this.stub[12] = 12;
		this.stub[13] = 13;
		this.stub[14] = 14;
		this.stub[15] = 15;
	}

	public byte[] getData(String inputFile)
			throws FileNotFoundException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			IOException, IllegalBlockSizeException, BadPaddingException {
		// Uses the shared key from VelvinorKeyGenerator.
		return getData(inputFile, VelvinorKeyGenerator.getEncryptionDecrytionKey());
	}
	
	public byte[] getData(String inputFile,byte[]keyvalue)
	throws FileNotFoundException, NoSuchAlgorithmException,
	NoSuchPaddingException, InvalidKeyException,
	InvalidKeySpecException, InvalidAlgorithmParameterException,
	IOException, IllegalBlockSizeException, BadPaddingException {
		
		File inFile = new File(inputFile);
		// A missing file yields null instead of an exception.
		if(inFile.exists())
			return removeHeaderStubs(inputFile,keyvalue);		
		else
			return null;
	}

	/**
	 * Built on the first decryption and reused afterwards.
	 */
	private ChiperModeDES des;

	public String decryptVideo(String inputFile) throws InvalidKeyException,
			IOException, NoSuchAlgorithmException, NoSuchPaddingException 
	{
		// The temporary file goes under the cache directory's temp/ts folder, which must already
		// exist for createTempFile to succeed.
		String tPath = VelvinorKeyGenerator.AppContext.getCacheDir().getPath() + "/temp/ts";
		File dir = new File(tPath);
		String fname = File.createTempFile("abc", null, dir).getAbsolutePath();
		FileOutputStream fileOut = new FileOutputStream(fname, false);

		// Key-spec, parameter, block-size and padding failures are printed and reported as an
		// empty string. I/O and setup failures are rethrown. Both paths close fileOut first, and
		// any partly written file is left on disk.
		try {
			removeHeaderStubs(inputFile, VelvinorKeyGenerator.getEncryptionDecrytionKey(),fileOut);
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			fileOut.close();
			return "";
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			fileOut.close();
			return "";
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			fileOut.close();
			return "";
		} catch (BadPaddingException e) {
			e.printStackTrace();
			fileOut.close();
			return "";
		} catch (IOException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
			fileOut.close();
			throw e;
		}
		fileOut.close();
		return fname;
	}

	public byte[] encryptFile(String inputFile) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			FileNotFoundException, IOException, IllegalBlockSizeException,
			BadPaddingException {
		return encryptFile(inputFile, VelvinorKeyGenerator.getEncryptionDecrytionKey());
	}

	public byte[] encryptData(byte[] pdata) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		return null;
	}

	public byte[] encryptData(byte[] pdata, byte[] keyvalue)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		return null;
	}

	public byte[] decryptData(byte[] pdata) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		return null;
	}

	public byte[] decryptData(byte[] pdata, byte[] keyvalue)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidKeySpecException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		return null;
	}

	public void initKey(byte[] key) {
	}

	/**
	 * Chunk length between stubs. The writer and the readers must use the same value, because
	 * readers expect a stub after every BLOCK_SIZE bytes of data.
	 */
	final int BLOCK_SIZE = 65536;

	/**
	 * Number of leading plaintext bytes that get DES-encrypted into the header.
	 */
	final int HEADER_SIZE = 16384;
	
	/**
	 * The reader accepts up to HEADER_SIZE + 8 header bytes, allowing the encrypted header to be
	 * one 8-byte block longer than the plaintext.
	 */
	final int HEADER_PADDING = 8;
	
	/**
	 * In encrypt mode the output is the cipher of "sampleco", then the cipher of the input, then
	 * the cipher of "sampleco". In decrypt mode the first and last 16 bytes of input are skipped
	 * and the rest is decrypted into output.
	 */
	public static void encryptOrDecrypt(int mode, InputStream input,OutputStream output)
	throws Throwable 
	{
		Cipher cipher = Cipher.getInstance("AES");
		SecretKeySpec keySpec = new SecretKeySpec(VelvinorKeyGenerator.getEncryptionDecrytionKey(), "AES");
		if (mode == Cipher.ENCRYPT_MODE) {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			InputStream headIn = new ByteArrayInputStream("sampleco".getBytes("UTF-8"));
			InputStream tailIn = new ByteArrayInputStream("sampleco".getBytes("UTF-8"));
			CipherInputStream head = new CipherInputStream(headIn, cipher);
			CipherInputStream tail = new CipherInputStream(tailIn, cipher);
			// All three CipherInputStreams share one Cipher, and doCopy drains head, then input,
			// then tail, in that order.
			doCopy(new CipherInputStream(input, cipher), head, tail, output);
		} else if (mode == Cipher.DECRYPT_MODE) {
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			doCopyWithoutHeadAndTail(input, new CipherOutputStream(output, cipher));
		}
	}

	/**
	 * Writes head, input and tail in sequence, then closes output and input; head and tail are
	 * left open.
	 */
	public static void doCopy(InputStream input, InputStream head,
			InputStream tail, OutputStream output) throws IOException {
		byte[] bytes = new byte[64];
		int numBytes;
		while ((numBytes = head.read(bytes)) != -1) {
			output.write(bytes, 0, numBytes);
		}
		while ((numBytes = input.read(bytes)) != -1) {
			output.write(bytes, 0, numBytes);
		}
		while ((numBytes = tail.read(bytes)) != -1) {
			output.write(bytes, 0, numBytes);
		}
		output.flush();
		output.close();
		input.close();
	}

	/**
	 * The buffer is available() minus 32. After skipping 16 bytes, each read requests available()
	 * minus 16, so the last 16 bytes are never copied. Example: 100 bytes gives a 68-byte buffer;
	 * after the skip 84 remain, 68 are read, and then a zero-length read ends the loop. Exceptions
	 * are printed, not thrown.
	 */
	public static void doCopyWithoutHeadAndTail(InputStream input, OutputStream output) {

		try {
			byte[] bytes = new byte[input.available() - 32];
			int numBytes;
			input.skip(16);
			while ((numBytes = input.read(bytes, 0, input.available() - 16)) > 0) {
				output.write(bytes, 0, numBytes);
			}
			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] removeStubs(String inFile) throws IOException {
		FileInputStream fileIn = new FileInputStream(inFile);
		// Data length is the file size minus two stubs (32 bytes). The leading stub is read into
		// tmp and discarded, and the trailing stub is never read.
		int datalen = fileIn.available() - (this.stub.length * 2);
		byte[] data = new byte[datalen];
		byte[] tmp = new byte[this.stub.length];
		fileIn.read(tmp);
		fileIn.read(data);
		fileIn.close();
		return data;
	}

	private byte[] addStubs(String inFile) throws IOException {
		FileInputStream fileIn = new FileInputStream(inFile);
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		// Wraps the whole file between two copies of the stub.
		byte[] data = new byte[fileIn.available()];
		bytesOut.write(this.stub);
		fileIn.read(data);
		bytesOut.write(data);
		bytesOut.write(this.stub);
		fileIn.close();
		data = bytesOut.toByteArray();
		bytesOut.close();
		return data;
	}

	/**
	 * Puts a stub before every chunk of up to BLOCK_SIZE bytes, with no stub at the end.
	 */
	private byte[] addStubsMultiple(String inFile) throws IOException {
		FileInputStream fileIn = new FileInputStream(inFile);
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		byte[] data = new byte[BLOCK_SIZE];
		int numBytes;
		while ((numBytes = fileIn.read(data)) != -1) {
			bytesOut.write(this.stub);
			bytesOut.write(data, 0, numBytes);
		}
		fileIn.close();
		data = bytesOut.toByteArray();
		bytesOut.close();
		return data;
	}

	/**
	 * Drops the leading stub, then after each chunk consumes the following stub, stopping when
	 * none is left.
	 */
	private byte[] removeStubsMultiple(String inFile) throws IOException {
		FileInputStream fileIn = new FileInputStream(inFile);
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		byte[] tmp = new byte[this.stub.length];
		byte[] data = new byte[BLOCK_SIZE];
		int numBytes;
		fileIn.read(tmp);
		while ((numBytes = fileIn.read(data)) != -1) {
			bytesOut.write(data, 0, numBytes);
			if (fileIn.read(tmp) == -1) {
				break;
			}
		}
		fileIn.close();
		data = bytesOut.toByteArray();
		bytesOut.close();
		return data;
	}

	private byte[] removeHeaderStubs(String inFile,byte[]keyvalue) throws IOException,
	InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
	InvalidKeySpecException, InvalidAlgorithmParameterException,
	IllegalBlockSizeException, BadPaddingException {
		FileInputStream fileIn = new FileInputStream(inFile);
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

		// Holds the encrypted header, which may be up to HEADER_SIZE + HEADER_PADDING bytes long.
		byte[] header = new byte[(HEADER_SIZE+HEADER_PADDING)];
		byte[] tmp = new byte[this.stub.length];
		byte[] data = new byte[BLOCK_SIZE];
		int numBytes;

		// read head stub
		fileIn.read(tmp);

		// read header
		int headerLen = fileIn.read(header, 0, Math.min(header.length, fileIn.available() - this.stub.length));
		if (this.des==null) {
			this.des = new ChiperModeDES();
		}
		// The header read is capped at available() minus one stub, so a short file never pulls the
		// closing stub into the header. Example: a file of 16 + E + 16 bytes has E + 16 bytes left
		// after the first stub, so exactly E bytes are decrypted. Note that the next statement
		// writes the decrypted bytes straight to the output.
		byte[] decrypted = des.decryptData(Arrays.copyOf(header, headerLen), keyvalue);
		bytesOut.write(decrypted);

		// read stub after header
		fileIn.read(tmp);

		// Example of the final read: a 1000-byte last chunk arrives as 1016 bytes (chunk plus
		// closing stub) with 0 available, so 1016 - 16 + 0 = 1000 bytes are kept.
		while ((numBytes = fileIn.read(data)) != -1) {
			// the last read also holds the closing stub, which is dropped
			if(fileIn.available() < this.stub.length)
				bytesOut.write(data, 0, numBytes - this.stub.length + fileIn.available());
			else
				bytesOut.write(data, 0, numBytes);
			// Consumes the stub before the next chunk; reaching end of file here ends the loop.
			if (fileIn.read(tmp) == -1) {
				break;
			}
		}

		tmp =  null;
		header = null;
		decrypted = null;

		fileIn.close();
		data = bytesOut.toByteArray();
		bytesOut.close();
		return data;
	}

	/**
	 * Same parsing as the in-memory version, but it streams to out, which it leaves open for the
	 * caller. Only the input is closed, and it always returns true when no exception occurs.
	 */
	private Boolean removeHeaderStubs(String inFile,byte[]keyvalue,OutputStream out) throws IOException,
	InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
	InvalidKeySpecException, InvalidAlgorithmParameterException,
	IllegalBlockSizeException, BadPaddingException {
		FileInputStream fileIn = new FileInputStream(inFile);

		byte[] header = new byte[(HEADER_SIZE+HEADER_PADDING)];
		byte[] tmp = new byte[this.stub.length];
		byte[] data = new byte[BLOCK_SIZE];
		int numBytes;

		// read head stub
		fileIn.read(tmp);

		// read header
		int headerLen = fileIn.read(header, 0, Math.min(header.length, fileIn.available() - this.stub.length));
		if (this.des==null) {
			this.des = new ChiperModeDES();
		}
		byte[] decrypted = des.decryptData(Arrays.copyOf(header, headerLen), keyvalue);
		out.write(decrypted);

		// read stub after header
		fileIn.read(tmp);

		while ((numBytes = fileIn.read(data)) != -1) {
			// the last read also holds the closing stub, which is dropped
			if(fileIn.available() < this.stub.length)
				out.write(data, 0, numBytes - this.stub.length + fileIn.available());
			else
				out.write(data, 0, numBytes);
			if (fileIn.read(tmp) == -1) {
				break;
			}
		}

		tmp =  null;
		header = null;
		decrypted = null;

		fileIn.close();		
		return true;
	}

	/**
	 * Writes the leading stub and the DES-encrypted header. It then writes a stub before each
	 * BLOCK_SIZE chunk and a final closing stub, which is the layout removeHeaderStubs parses.
	 */
	private byte[] addHeaderStubs(String inFile,byte[]keyvalue) throws IOException,
	InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
	InvalidKeySpecException, InvalidAlgorithmParameterException,
	IllegalBlockSizeException, BadPaddingException {
		FileInputStream fileIn = new FileInputStream(inFile);
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

		byte[] header = new byte[HEADER_SIZE];
		bytesOut.write(this.stub);

		// add encrypted header
		int headerLen = fileIn.read(header);
		// A fresh ChiperModeDES for each call; the shared des field is left untouched.
		ChiperModeDES des = new ChiperModeDES();
		// For an empty file, read returns -1, and Math.max turns that into a zero-length copy, so
		// an encrypted empty header is still written.
		byte[] encrypted = des.encryptData(Arrays.copyOf(header, Math.max(headerLen, 0)), keyvalue);
		bytesOut.write(encrypted);

		byte[] data = new byte[BLOCK_SIZE];
		int numBytes;
		while ((numBytes = fileIn.read(data)) != -1) {
			bytesOut.write(this.stub);
			bytesOut.write(data, 0, numBytes);
		}
		// This closing stub is what the reader's last-read rule subtracts from the final chunk.
		bytesOut.write(this.stub);
		fileIn.close();
		data = bytesOut.toByteArray();
		bytesOut.close();
		return data;
	}

	public byte[] encryptFile(String inputFile,byte[]keyvalue) throws NoSuchAlgorithmException,
		NoSuchPaddingException, InvalidKeyException,
		InvalidKeySpecException, InvalidAlgorithmParameterException,
		IOException, IllegalBlockSizeException, BadPaddingException {
		
		File inFile = new File(inputFile);
		// A missing file yields null, matching getData.
		return inFile.exists() ? addHeaderStubs(inputFile,keyvalue) : null;
	}
}

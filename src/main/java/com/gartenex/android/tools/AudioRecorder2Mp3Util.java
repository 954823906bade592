package com.gartenex.android.tools;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records 16-bit mono PCM from the microphone into a raw file on a background thread, then
 * encodes that file to mp3 with jump3r when recording stops.
 */
public class AudioRecorder2Mp3Util {
	private static final String TAG = "AudioRecorder2Mp3Util";
	// cleanFile flags: 1 deletes the raw file, 2 the mp3 file, 3 both.
	private static final int RAW = 1;
	private static final int MP3 = 2;
	private static final int SAMPLE_RATE = 16000;
	// A take stops growing after 60 seconds of samples.
	private static final int MAX_RAW_BYTES = SAMPLE_RATE * 2 * 60;

	private String rawFilePath;
	private String mp3FilePath;
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * Volatile because the caller's thread writes it and the record thread's loop reads it.
	 */
	private volatile boolean isRecording = false;

	/**
	 * The context is not used.
	 */
	public AudioRecorder2Mp3Util(Context context, String rawFilePath, String mp3FilePath) {
		this.rawFilePath = rawFilePath;
		this.mp3FilePath = mp3FilePath;
	}

	/**
	 * Starts writing microphone data to the raw file; does nothing while a take is running or when
	 * the recorder cannot be opened (for example without the RECORD_AUDIO permission).
	 */
	public void startRecording() {
		if (isRecording) {
			return;
		}
		// The record thread's read buffer uses this same size.
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "AudioRecord not initialized");
			audioRecord.release();
			audioRecord = null;
			return;
		}
		// The parent directory must exist before FileOutputStream can create the raw file.
		new File(rawFilePath).getParentFile().mkdirs();
		audioRecord.startRecording();
		// Set before the thread starts, so its loop does not exit at once.
		isRecording = true;
		recordThread = new Thread(new Runnable() {

			@Override
			public void run() {
				writeRawFile(bufferSize);
			}
		});
		recordThread.start();
	}

	/**
	 * Stops the running take and encodes the raw file to the mp3 file on the calling thread; does
	 * nothing when no take is running.
	 */
	public void stopRecordingAndConvertFile() {
		if (!isRecording) {
			return;
		}
		stopRecorder();
		encodeMp3();
	}

	/**
	 * flag is a bit mask: RAW, MP3 or RAW | MP3.
	 */
	public void cleanFile(int flag) {
		if ((flag & RAW) != 0) {
			new File(rawFilePath).delete();
		}
		if ((flag & MP3) != 0) {
			new File(mp3FilePath).delete();
		}
	}

	/**
	 * Stops a take that is still running, without encoding it.
	 */
	public void close() {
		if (isRecording) {
			stopRecorder();
		}
	}

	private void stopRecorder() {
		// Order matters. Clearing the flag ends the write loop. The join waits until the raw file
		// is closed, and only then is the recorder released and the file read for encoding.
		isRecording = false;
		audioRecord.stop();
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			Log.e(TAG, "join: " + e);
		}
		audioRecord.release();
		audioRecord = null;
		recordThread = null;
	}

	private void writeRawFile(int bufferSize) {
		byte[] buffer = new byte[bufferSize];
		int total = 0;
		OutputStream out = null;
		try {
			out = new FileOutputStream(rawFilePath);
			// The loop ends on stop or at the 60 s cap. After the cap, isRecording stays true, so
			// a later stop still encodes the take.
			while (isRecording && total < MAX_RAW_BYTES) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				// Non-positive results, such as error codes, write nothing.
				if (read > 0) {
					out.write(buffer, 0, read);
					total += read;
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "write raw: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "close raw: " + e);
				}
			}
		}
	}

	/**
	 * Encodes the little-endian 16-bit mono raw file to the mp3 file. jump3r's LameEncoder needs
	 * javax.sound, which Android lacks, so its encoder modules are wired here directly.
	 */
	private void encodeMp3() {
		Lame lame = new Lame();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets presets = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		// Every module is wired before lame_init is called.
		lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		presets.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);

		LameGlobalFlags gfp = lame.lame_init();
		gfp.num_channels = 1;
		gfp.in_samplerate = SAMPLE_RATE;
		gfp.mode = MPEGMode.MONO;
		id3.id3tag_init(gfp);
		// No ID3 tag is written into the output.
		gfp.write_id3tag_automatic = false;
		lame.lame_init_params(gfp);

		byte[] pcm = new byte[8192];
		// 8192 bytes hold 4096 16-bit samples.
		int[] samples = new int[pcm.length / 2];
		// 1.25 × 4096 + 7200 = 12320 bytes, the worst-case output of one encode call.
		byte[] mp3 = new byte[(int) (1.25 * samples.length) + 7200];
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(rawFilePath);
			out = new FileOutputStream(mp3FilePath);
			int read;
			while ((read = in.read(pcm)) > 0) {
				int count = read / 2;
				// jump3r takes samples as ints with the 16 bits in the top half.
				for (int i = 0; i < count; i++) {
					// The low byte is masked to unsigned and the high byte keeps its sign; bytes
					// 0x34, 0x12 give 0x12340000.
					samples[i] = (pcm[2 * i] & 0xff) << 16 | pcm[2 * i + 1] << 24;
				}
				// Mono: the same array is passed for both channels.
				int encoded = lame.lame_encode_buffer_int(gfp, samples, samples, count, mp3, 0, mp3.length);
				out.write(mp3, 0, encoded);
			}
			// Writes the frames still buffered in the encoder.
			int encoded = lame.lame_encode_flush(gfp, mp3, 0, mp3.length);
			out.write(mp3, 0, encoded);
		} catch (IOException e) {
			Log.e(TAG, "encode mp3: " + e);
		} finally {
			// Runs even when reading or writing failed.
			lame.lame_close(gfp);
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close mp3: " + e);
			}
		}
	}
}

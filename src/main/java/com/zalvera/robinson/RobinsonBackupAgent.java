/*
 * Backs up and restores the game's UserProfile.json through Android key/value backup. onBackup
 * reads the whole file and pulls the "experience" integer out with extractXp. It uploads only when
 * there is no old state or the stored xp is lower than the current one. onRestore walks every
 * entity, ranks the candidates and writes the best one back over the file. Both paths finish by
 * writing a state file of version and xp, which the next onBackup compares against.
 */
package com.zalvera.robinson;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;

import org.telvovex.integrations.IntegrationConfig;
import org.telvovex.integrations.RobinsonAppMetr;

public class RobinsonBackupAgent extends BackupAgent {

	/**
	 * Key of the legacy entity. It is read on restore and deleted by each committed backup.
	 */
	static final String	APP_DATA_KEY		= "profile";
	/**
	 * Prefix only: the full key appends the id from RobinsonAppMetr.getUserId(), so each user id
	 * gets its own entity.
	 */
	static final String	APP_DATA_KEY_NEW	= "pr2user";
	static final int	AGENT_VERSION		= 1;										// old backup(unpacked)
	static final int	AGENT_VERSION_NEW	= 2;										// new backup(wrapped in DataOutputStream)

	/**
	 * Resolved once in onCreate; both backup and restore read and overwrite this file.
	 */
	File				_dataFile;
	String				_profile;
	/**
	 * Set by extractXp on backup and by a chosen entity on restore. It is the xp value that goes
	 * into the state file.
	 */
	int					_xp					= 0;

	@Override
	public void onCreate() {
		_dataFile = new File( getInternalFilesStoragePath(), "UserProfile.json" );
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
		Log.d( "AndroidBackup", "#onBackup" );
		// Returns before writeStateFile, so newState is left empty on this run.
		if(!IntegrationConfig.BACKUP_ENABLED) {
			Log.d( "AndroidBackup", "Backup skipped - disabled by config" );
			return;
		}
		try {
			RandomAccessFile file = new RandomAccessFile( _dataFile, "r" );
			Log.d( "AndroidBackup", "Profile filename: " + _dataFile );
			// The whole profile is read into memory; the length is cast to int.
			byte[] profileBytes = new byte[(int)file.length()];
			file.read( profileBytes );
			try {
				file.close();
			} catch (Exception e) {
			}
			_profile = new String( profileBytes, "UTF-8" );
			// Leaves _xp at 0 when the profile has no parsable experience value.
			extractXp(_profile);

			boolean needBackup = false;
			// A null old state forces a backup.
			if( oldState == null ) {
				needBackup = true;
			}

			if( !needBackup ) {
				// Example: a stored xp of 120 against a current 150 gives a backup; a stored 150
				// against a current 150 skips it.
				needBackup = compareStateFile(oldState);
			}


			if( needBackup ) {
				ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
				DataOutputStream outWriter = new DataOutputStream(bufStream);
				// Entity layout: xp, format marker, byte length, raw UTF-8 bytes. A 1000-byte
				// profile gives a 1012-byte entity.
				outWriter.writeInt(_xp);
				// backup format marker
				outWriter.writeInt(15976704);
				String UserID_str = RobinsonAppMetr.getUserId();
				outWriter.writeInt(profileBytes.length);
				outWriter.write(profileBytes, 0, profileBytes.length);
				String UserKey = APP_DATA_KEY_NEW + UserID_str;
				byte[] buffer = bufStream.toByteArray(); // serialise
				int len = buffer.length;
				data.writeEntityHeader( UserKey, len );
				data.writeEntityData( buffer, len );
				// A size of -1 deletes the legacy key, so later restores see only the new format
				// for this app.
				data.writeEntityHeader( APP_DATA_KEY, -1 );

				Log.d( "AndroidBackup", "Backup committed" );

			} else {
				Log.d( "AndroidBackup", "Backup skipped - no pending changes" );
			}

			// Runs on skipped backups too, so the state always holds the xp seen most recently,
			// even if it went down.
			writeStateFile(newState);
		} catch (UTFDataFormatException e) {
			Log.w( "AndroidBackup", "Profile string is too long" );
			Log.w( "AndroidBackup", "Backup failed", e );
		} catch (FileNotFoundException e) {
			Log.w( "AndroidBackup", "Error while trying to read the profile" );
			Log.w( "AndroidBackup", "Backup failed", e );
		} catch( Exception e ) {
			Log.w( "AndroidBackup", "Backup failed", e );
		}
	}

	// state format:
	// int version
	// int xp

	boolean compareStateFile(ParcelFileDescriptor oldState) {
		// Defaults to true, so a state that can't be read, or is too short and throws on readInt,
		// triggers a backup.
		boolean retval = true;
		FileInputStream instream = new FileInputStream(oldState.getFileDescriptor());
		DataInputStream in = new DataInputStream(instream);
		try {
			int stateVersion = in.readInt();
			Log.d( "AndroidBackup", "Compare state: state version is " + stateVersion );
			// A version below AGENT_VERSION keeps true without reading xp. Versions 1 and 2 both
			// carry xp next.
			if (stateVersion < AGENT_VERSION ) {
				Log.d( "AndroidBackup", "Compare state: state version is bigger then current AGENT_VERSION" );
			} else {
				int xp = in.readInt();
				Log.d( "AndroidBackup", "Compare state (read/current): " + xp + "/" + _xp );
				// A backup is needed only when the current xp is strictly greater than the stored
				// one.
				retval = xp < _xp;
			}
			try {
				in.close();
				instream.close();
			} catch(Exception e) {}
		} catch (IOException e) {
			try {
				in.close();
				instream.close();
			} catch(Exception e2) {}
		}
		return retval;
	}

	/**
	 * Writes the 8 bytes that compareStateFile reads back: AGENT_VERSION_NEW, then _xp.
	 */
	void writeStateFile(ParcelFileDescriptor stateFile) throws IOException {
		FileOutputStream outstream = new FileOutputStream(stateFile.getFileDescriptor());
		DataOutputStream out = new DataOutputStream(outstream);
		out.writeInt(AGENT_VERSION_NEW);
		out.writeInt(_xp);
		try {
			out.close();
			outstream.close();
		} catch (Exception e) {
		}
	}

	@Override
	final public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		Log.d( "AndroidBackup", "#onRestore" );
		if(!IntegrationConfig.BACKUP_ENABLED) {
			Log.d( "AndroidBackup", "Backup skipped - disabled by config" );
			return;
		}

		// Rank of the chosen entity: 0 means none, 1 the legacy key, 2 another key with the new
		// prefix, 3 the exact key for the current user. A higher rank replaces a lower one.
		int committedRank = 0;
		byte[] readProfile = null;
		int readXp = 0;

		String UserID_str = RobinsonAppMetr.getUserId();
		String UserKey = APP_DATA_KEY_NEW + UserID_str;
		Log.d("AndroidBackup", "UserKey = " + UserKey);

		try {

			while( data.readNextHeader() ) {
				String key = data.getKey();
				int dataSize = data.getDataSize();

				if( APP_DATA_KEY.equals( key ) ) {
					byte[] dataBuf = new byte[dataSize];
					data.readEntityData( dataBuf, 0, dataSize );
					ByteArrayInputStream baStream = new ByteArrayInputStream( dataBuf );
					DataInputStream in = new DataInputStream( baStream );
					// Legacy layout: xp, then a UTF string that is discarded, then the profile as
					// a modified-UTF string, re-encoded here to UTF-8.
					int xp = in.readInt();
					in.readUTF();
					String profile = in.readUTF();
					// Only the first legacy entity is kept, and only if nothing better was found.
					if( committedRank < 1) {
						committedRank = 1;
						readProfile = profile.getBytes("UTF-8");
						readXp = xp;
					}

				} else if ( UserKey.equals( key ) ){
					Log.d("AndroidBackup", "UserKey found");
					byte[] dataBuf = new byte[dataSize];
					data.readEntityData( dataBuf, 0, dataSize );
					ByteArrayInputStream baStream = new ByteArrayInputStream( dataBuf );
					DataInputStream in = new DataInputStream( baStream );
					int xp = in.readInt();
					int mark = in.readInt();
					// An entity with the wrong marker is passed over and the loop moves to the
					// next header.
					if( mark != 15976704 ) {
						Log.d( "AndroidBackup", "Invalid backup format" );
						continue;
					}
					int profileLen = in.readInt();
					// Entities whose stored length is zero or negative are ignored.
					if(profileLen > 0) {
						byte[] byte_profile = new byte[profileLen];
						in.read(byte_profile, 0, profileLen);

						// The first exact-key match wins; later entities with the same key can't
						// replace it.
						if(committedRank < 3) {
							committedRank = 3;
							readProfile = byte_profile;
							readXp = xp;
						}
					}
				}
				else if ( key != null && key.startsWith(APP_DATA_KEY_NEW) ){
					Log.d("AndroidBackup", "Alternative UserKey found");
					byte[] dataBuf = new byte[dataSize];
					data.readEntityData( dataBuf, 0, dataSize );
					ByteArrayInputStream baStream = new ByteArrayInputStream( dataBuf );
					DataInputStream in = new DataInputStream( baStream );
					int xp = in.readInt();
					int mark = in.readInt();
					if( mark != 15976704 ) {
						Log.d( "AndroidBackup", "Invalid backup format" );
						continue;
					}
					int profileLen = in.readInt();
					if(profileLen > 0) {
						byte[] byte_profile = new byte[profileLen];
						in.read(byte_profile, 0, profileLen);

						// Among these, the highest xp wins. For example, a 300-xp entity replaces
						// a 200-xp one.
						if(committedRank < 2 || (committedRank == 2 && xp > readXp)) {
							committedRank = 2;
							readProfile = byte_profile;
							readXp = xp;
						}
					}
				}
				else {
					Log.d( "AndroidBackup", "Restore skipped - unknown APP_DATA_KEY" );
					data.skipEntityData();
				}
			}
		} catch(Exception e) {
		}

		// The file is overwritten only when some candidate was chosen.
		if(committedRank > 0) {
			try {
				FileOutputStream fos = new FileOutputStream( _dataFile );
				if(readProfile != null)
					fos.write(readProfile);
				fos.close();

				Log.d( "AndroidBackup", "Restore commited" );

				_xp = readXp;
				_profile = new String(readProfile, "UTF-8");
				// Records the restored xp, so the next onBackup compares against it.
				writeStateFile(newState);
			} catch(IOException e) {
				Log.w( "AndroidBackup", "Error writing to internal storage", e );
				Log.w( "AndroidBackup", "Restore failed" );
			}
		}
	}

	/**
	 * Reads the number after "experience": up to the nearest comma or closing brace. For example,
	 * {"experience":1500,"level":3} gives "1500", which parses to 1500. With a space after the
	 * colon, parseInt fails and _xp stays 0.
	 */
	void extractXp(String s) {
		// Reset first, so every early return or parse failure leaves 0.
		_xp = 0;
		String key="\"experience\":";
		try {
			int pos1 = s.indexOf(key);
			if(pos1<0)return;
			pos1+=key.length();
			int pos2 = s.indexOf(",", pos1);
			int pos3 = s.indexOf("}", pos1);
			if(pos2<0 && pos3<0)return;
			// take the nearest delimiter that is present
			if(pos2<0 || (pos3>=0 && pos3<pos2))pos2=pos3;
			String substr = s.substring(pos1, pos2);
			Log.d(	"AndroidBackup", "Trying to extract int xp from string: \"" + substr+"\"" );
			_xp = Integer.parseInt(substr);
			Log.d(	"AndroidBackup", "State extracted from profile: " + _xp );
		}
		catch (Exception e1) {
			Log.w( "AndroidBackup", "State extraction from profile failed");
		}
	}

	/**
	 * Uses getFilesDir when it yields a path. Otherwise it builds the path from the system data
	 * directory, or "/data" if that is null, plus the package name.
	 */
	String getInternalFilesStoragePath() {
		String filesStoragePath = "";
		try {
			File intFileDir = getFilesDir();
			if(null != intFileDir) {
				filesStoragePath = intFileDir.getAbsolutePath();
			}
		} catch (Exception e) {
		}
		if(filesStoragePath.equals(""))
		{
			File dataDir = Environment.getDataDirectory();

			String parentDirectory;
			if(dataDir != null){
				parentDirectory = dataDir.getAbsolutePath();
			} else {
				parentDirectory = "/data";
			}

			// /data/data/com.zalvera.robinson/files
			filesStoragePath = parentDirectory + "/data/" + getPackageName() + "/files";
		}
		return filesStoragePath;
	}
}

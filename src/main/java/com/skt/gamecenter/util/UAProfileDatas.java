/*
 * Produces a UA profile string for the device in two independent ways. getOtherUAProfileData
 * matches Build.MODEL against a fixed list of model substrings, and when none matches it asks
 * TelephonyManager through reflection for a getUAField value. getUAProfileData instead reads the
 * first line of a fixed file on the system partition. Each method catches its own failures and
 * falls back to an empty string in most of those cases, and neither keeps any state between calls.
 */
package com.skt.gamecenter.util;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class UAProfileDatas {
	
	/**
	 * Tests the model name against each substring in turn with indexOf. A match anywhere in the
	 * name counts, and the first matching branch wins, so a model containing two listed substrings
	 * gets the value of the earlier one.
	 */
	public static String getOtherUAProfileData() {
		String strUAProfile = "";
		String strModelName = "";
		
		// 모델명으로 UA 프로파일 결정
		strModelName = Build.MODEL;
		if( strModelName.indexOf("Desire") != -1 )
		{
			// Within the Desire branch, HD anywhere in the model name selects the first value, and
			// any other Desire model gets the second.
			if( strModelName.lastIndexOf("HD") != -1 )
			{
				strUAProfile = "0106CKTW45009480800447716";
			}
			else
			{
				strUAProfile = "0106CHT145009480800447716";
			}
		}
		else if( strModelName.indexOf("A853") != -1 )
		{
			strUAProfile = "0106CMT555009480800447716";
		}
		else if( strModelName.indexOf("XT720") != -1 )
		{
			strUAProfile = "01062MT494511480854221124";
		}
		else if( strModelName.indexOf("SU310") != -1 )
		{
			strUAProfile = "0108CLGEC4511320480483316";
		}
		else if( strModelName.indexOf("MB525") != -1 )
		{
			strUAProfile = "01062MT574511480854221124";
		}
		else if( strModelName.indexOf("X10i") != -1 )
		{
			strUAProfile = "0106CSE0245AD480800447716";
		}
		else if( strModelName.indexOf("MB501") != -1 )
		{
			strUAProfile = "01067MT5645AD320480221124";
		}
		else if( strModelName.indexOf("SU370") != -1 )
		{
			strUAProfile = "01083LGED4511320480483316";
		}
		else if( strModelName.indexOf("Nexus S") != -1 )
		{
			strUAProfile = "0108CSSNU50AD480800230016";
		}
		else if( strModelName.indexOf("LT15i") != -1 )
		{
			strUAProfile = "0108CSE0650AD480854230016";
		}
		else if( strModelName.indexOf("Sensation") != -1 )
		{
			strUAProfile = "0108CHT1750AD540960230016";
		}
		else if( strModelName.indexOf("Nexus One") != -1 )
		{
			strUAProfile = "0106CKTW124AD480800220016";
		}
		else if( strModelName.indexOf("A630K") != -1 )
		{
			strUAProfile = "0106CKPWB24AD480800210016";
		}
		else if( strModelName.indexOf("M130K") != -1 )
		{
			strUAProfile = "0106CKSWS24AD480800220016";
		}
		else if( strModelName.indexOf("M130L") != -1 )
		{
			strUAProfile = "0106CZZAJ24AD480800210016";
		}
		else if( strModelName.indexOf("M180L") != -1 )
		{
			strUAProfile = "0106CZZAL27AD600986220016";
		}
		else if( strModelName.indexOf("M250K") != -1 )
		{
			strUAProfile = "0106CSP014611480754442216";
		}
		else if( strModelName.indexOf("A710K") != -1 )
		{
			strUAProfile = "0106CSKX14611480754442216";
		}
		else if( strModelName.indexOf("KU3700") != -1 )
		{
			// KU3700 and LU3700 are separate entries with different values, so the leading letter
			// matters, and indexOf matching is case-sensitive.
			strUAProfile = "01083LGEM4511320480483316";
		}
		else if( strModelName.indexOf("M250L") != -1 )
		{
			strUAProfile = "0106CSP024611480754442216";
		}
		else if( strModelName.indexOf("A720L") != -1 )
		{
			strUAProfile = "0106CSKX04611480754442216";
		}
		else if( strModelName.indexOf("LU3700") != -1 )
		{
			strUAProfile = "01083LGEN4511320480483316";
		}
		else if( strModelName.indexOf("HTC Raider") != -1 )
		{
			strUAProfile = "0106CHT1824AD480800220016";
		}
		else if( strModelName.indexOf("ST18i") != -1 )
		{
			strUAProfile = "01083SE074511320480483316";
		}
		else if( strModelName.indexOf("MB861") != -1 )
		{
			strUAProfile = "0106CMT604611480854221124";
		}
		else if( strModelName.indexOf("KU5900") != -1 )
		{
			strUAProfile = "0108CLGEY4511320480483316";
		}
		else if( strModelName.indexOf("LU6800") != -1 )
		{
			strUAProfile = "0108CLGEZ4511320480483316";
		}
		else if( strModelName.indexOf("LU3000") != -1 )
		{
			strUAProfile = "0108CLGFB4511320480483316";
		}
		else if( strModelName.indexOf("A780L") != -1 )
		{
			strUAProfile = "0106CSKY24611480754442216";
		}
		else if( strModelName.indexOf("A725L") != -1 )
		{
			strUAProfile = "0106CSKY14611480754442216";
		}
		else if( strModelName.indexOf("A770K") != -1 )
		{
			strUAProfile = "0106CSKX34611480754442216";
		}
		else if( strModelName.indexOf("A750K") != -1 )
		{
			strUAProfile = "0106CSKX24611480754442216";
		}
		else if( strModelName.indexOf("M290K") != -1 )
		{
			strUAProfile = "01083SP044511320480483316";
		}
		else if( strModelName.indexOf("M220L") != -1 )
		{
			strUAProfile = "0106CZZAW24AD480800220016";
		}
		else if( strModelName.indexOf("LU3100") != -1 )
		{
			strUAProfile = "01083LGFC4511320480483316";
		}
		else if( strModelName.indexOf("A690L") != -1 )
		{
			strUAProfile = "01083SKY04511320480483316";
		}
		else if( strModelName.indexOf("X515E") != -1 )
		{
			strUAProfile = "0108CKTW550AD720280230016";
		}
		else if( strModelName.indexOf("S710E") != -1 )
		{
			strUAProfile = "0108CHT2150AD720280230016";
		}
		else if( strModelName.indexOf("T100K") != -1 )
		{
			strUAProfile = "0108CSKY350AD720280230016";
		}
		else if( strModelName.indexOf("LU6200") != -1 )
		{
			strUAProfile = "0108CLGFD50AD720280230016";
		}
		else if( strModelName.indexOf("E120L") != -1 )
		{
			strUAProfile = "0108CT00150AD720280230016";
		}
		else if( strModelName.indexOf("E160L") != -1 )
		{
			strUAProfile = "0108CT00250AD720280230016";
		}
		else if( strModelName.indexOf("E160K") != -1 )
		{
			strUAProfile = "0108CSP0650AD720280230016";
		}
		else if( strModelName.indexOf("E120K") != -1 )
		{
			strUAProfile = "0108CSP0750AD720280230016";
		}
		else if( strModelName.indexOf("A810K") != -1 )
		{
			strUAProfile = "0108CSKY450AD720280230016";
		}
		else if( strModelName.indexOf("S220H") != -1 )
		{
			strUAProfile = "0108CKKWJ50AD720280230016";
		}
		else if( strModelName.indexOf("A775C") != -1 )
		{
			strUAProfile = "0108CSKY650AD720280230016";
		}
		else if( strModelName.indexOf("Galaxy Nexus") != -1 )
		{
			strUAProfile = "0106CSP0524AD480800220016";
		}
		else if( strModelName.indexOf("LU5400") != -1 )
		{
			strUAProfile = "0108CLGFI50AD720280230016";
		}
		else if( strModelName.indexOf("KU5400") != -1 )
		{
			strUAProfile = "0108CLGFF50AD720280230016";
		}
		else if( strModelName.indexOf("M340L") != -1 )
		{
			strUAProfile = "0108CT00450AD720280230016";
		}
		else if( strModelName.indexOf("M340K") != -1 )
		{
			strUAProfile = "0108CSP0950AD720280230016";
		}
		else if( strModelName.indexOf("LU6500") != -1 )
		{
			strUAProfile = "0108CLGFJ50AD720280230016";
		}
		else if( strModelName.indexOf("I-L1") != -1 )
		{
			strUAProfile = "0108CT00350AD720280230016";
		}
		else if( strModelName.indexOf("A820L") != -1 )
		{
			strUAProfile = "0108CSKY750AD720280230016";
		}
		else if( strModelName.indexOf("S300") != -1 )
		{
			// S300 is a short substring tested late in the chain, so it would also match inside a
			// longer name such as XS3000, but only if no earlier substring matched first.
			strUAProfile = "0108CKKWK50AD720280230016";
		}
		else if( strModelName.indexOf("X315E") != -1 )
		{
			strUAProfile = "0108CHT2250AD720280230016";
		}
		else if( strModelName.indexOf("XT910K") != -1 )
		{
			strUAProfile = "0108CMT6350AD720280230016";
		}

		// An empty string at this point means no listed substring matched, and only then is the
		// reflective lookup tried.
		if( strUAProfile.length() == 0 )
		{
			// 타사 단말의 경우 프로파일 데이타 조회
			try {
				// getMethod finds only a public method with no parameters. If the class lacks one,
				// NoSuchMethodException is thrown and handled by the catch below.
				Method invMethod = TelephonyManager.class.getMethod( "getUAField" );
				// Passing null as the target works only for a static method. For an instance
				// method invoke throws NullPointerException, which the same catch handles.
				strUAProfile = (String)invMethod.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
				// Any reflective failure, including an exception thrown inside the invoked method,
				// gives the empty string.
				strUAProfile = "";
			}
		}
		
		return strUAProfile;
	}
    
	/**
	 * Reads the first line of a fixed file path and keeps at most its first 25 characters. Unlike
	 * getOtherUAProfileData, it does not look at the model name.
	 */
	public static String getUAProfileData() {

		String strUAProfile = "";
		String strPath = "/system/skt/ua/uafield.dat";

		File in = new File(strPath);

		if (in != null) {
			try {
				FileReader fileRead = new FileReader(in);
				if (fileRead != null) {
					BufferedReader bufferRead = new BufferedReader(fileRead);
					if (bufferRead != null) {
						// readLine returns null for an empty file, and the truncation step below
						// turns that into an empty string.
						strUAProfile = bufferRead.readLine();
						bufferRead.close();
						fileRead.close();
						// An empty file gives "", a line shorter than 25 characters is kept whole.
						strUAProfile = strUAProfile == null ? "" : strUAProfile.substring(0, Math.min(25, strUAProfile.length()));
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A file that is missing or cannot be opened gives the empty string.
				strUAProfile = "";
			} catch (IOException e) {
				// Other read errors keep whatever was assigned before the exception: the empty
				// string if readLine failed, or the raw untruncated line if one of the close calls
				// failed.
				e.printStackTrace();
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return strUAProfile;
	}


}

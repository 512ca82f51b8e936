package com.skt.gamecenter.dataset;

import com.skt.gamecenter.exception.GeneralException;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.util.StringUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	
	/**
	 * 
	 * 해당 클래스에 대한 이해
	 * 
	 *  - 결과값으로 넘어온 JSON 형식의 결과값을 Dataset 으로 파싱한다.
	 * 		   
	 */		
	
	public static String[] JSON_HEADER_NAMES = {"method" , "code" , "msg"};
	
	/*
	 *  phonebook 친구목록 응답 key
	 */
	public static String[] JSON_VALUE_NAMES_PHONEBOOK = {"name" , "mdn", "isJoin" , "id" , "imageUrl"}; 
		
	/*
	 *  nate on 친구목록 응답 key
	 */		
	public static String[] JSON_VALUE_NAMES_NATEON = {"name", "isJoin", "id" , "imageUrl", "email"};
	
		
	/**
	 * Replaced by each parsingData call and returned from it.
	 */
	protected DataSet dataSet = null;
		
	/**
	 * json 파서 
	 * requestMethodName : 요청 메소드 이름. 친구목록 응답의 key 목록을 고르는 데 쓴다.
	 * reqIndex : imageUrl 값 앞에 붙이는 요청 번호
	 */
	public DataSet parsingData(InputStream is, String requestMethodName, int reqIndex) 
			throws GeneralException, JSONException, IOException {
							
		Log.d("GameCenter_Game_API", "[JSONParser.parsingData] requestMethodName=" + requestMethodName);
		
		// 응답받은 데이터를 String 객체형태로 변경한다.
		BufferedReader  br  =  new  BufferedReader(new InputStreamReader(is));
		StringBuffer    buf =  new  StringBuffer();
		String str = null;
		// readLine drops line terminators, so lines are joined with nothing between them.
		// InputStreamReader decodes with the platform default charset.
		while ((str = br.readLine()) != null) { 
			buf.append(str); 
		} // end of while
		
		String sInputString = new String(buf.toString());
		
		// 해당 서버응답값을 stack에 set한다.
		Stack<DataSet> stackDataSet = new Stack<DataSet>();

		// 응답 String값을 JSONObject객체로 파싱한다.
		JSONObject jsonobj = new JSONObject(sInputString);
		
		dataSet = new DataSet();
		DataItem nfRepeatableDataItem = null;
		
		stackDataSet.push(dataSet);   // 제일 처음의 DataSet객체

		// A missing or JSON-null resultStatus fails with 5001 before anything is read from it.
		if(jsonobj.isNull("resultStatus")) {
			throw new GeneralException("5001", "Essential node or Data for ResultStatus is not exist.");
		}
		
		JSONObject result = jsonobj.getJSONObject("resultStatus"); 
		// All three header keys must be present. They become the "method", "code" and "msg" items
		// on the root set that isSuccess and getResponseMessage read.
		if (!result.has("method") || !result.has("code") || !result.has("msg")) {
			throw new GeneralException("5001", "Essential node or Data for ResultStatus is not exist.");
		}
		
		// resultStatus 값 적용
		for(int j = 0; j < JSON_HEADER_NAMES.length ; j++) {
				
			DataItem nfDataValue = new DataItem(); // 결과 데이터를 담아두는 구조체
			DataSet df = stackDataSet.peek();
			df.set(JSON_HEADER_NAMES[j].toString(), nfDataValue);
			
			String value = result.getString(JSON_HEADER_NAMES[j].toString());
			
			if(value == null) continue;
			
			int index = 0;
			DataSet childDataSet = null;
			
			// The stack holds only the root set at this point, so the value lands in the item just
			// set on the root.
			if( !stackDataSet.isEmpty()){
				if(index == 0){
					childDataSet = stackDataSet.peek();  // 스택의 맨 마지막 값을 가져옵니다. (즉 상속구조의 맨 최하위 데이터셋)
				}
				
				DataItem dataValue = childDataSet.get(JSON_HEADER_NAMES[j].toString());
				
				if(dataValue != null){
					dataValue.set(value);
				}
			}
		}
		
		if(jsonobj.has("returnValue")) {
			
			// returnValue must be an array. Each element becomes one child DataSet under a single
			// "friend" item on the root.
			JSONArray list = jsonobj.getJSONArray("returnValue");
			int size = list.length(); 

			for(int i=0; i < size; i++) {
				JSONObject f = list.getJSONObject(i); // Json Array 값중의 각값을 가져옵니다.
				if( i == 0 ){
					nfRepeatableDataItem = new DataItem(); // 결과 데이터를 담아두는 구조체
					DataSet df = stackDataSet.peek();
					df.set("friend", nfRepeatableDataItem);
				}
				
				// nfRepeatableDataItem 가 아직 정의되지 않은 경우 : DataItem 을 무조건 만든다.
				DataItem nfDataValue;
				if( nfRepeatableDataItem != null ){	
					nfDataValue =  nfRepeatableDataItem;	
					if( nfDataValue.getChildName() == null){
						nfDataValue .setChildName("friend");
					}
				}else {
					nfDataValue = new DataItem(); // 결과 데이터를 담아두는 구조체					
					DataSet df = stackDataSet.peek();
					df.set("friend", nfDataValue);
				}
				
				DataSet childDataSet = new DataSet();
				nfDataValue.addChild(childDataSet);
				// Child sets are pushed and never popped. peek therefore always returns the
				// current element's set, and the stack grows by one per element.
				stackDataSet.push(childDataSet);    // 스택의 마지막에 저장합니다.
				
				// With a non-empty returnValue, requestMethodName must be getPhonebookFriendList
				// or getNateCyFriendList; any other name leaves VALUE_NAMES null.
				String[] VALUE_NAMES = null;
				
				// 요청 메소드에 따라 응답 key 목록을 고른다.
				if( "getPhonebookFriendList".equals(requestMethodName)){				
					VALUE_NAMES = JSON_VALUE_NAMES_PHONEBOOK;
				}else if( "getNateCyFriendList".equals(requestMethodName)){
					VALUE_NAMES = JSON_VALUE_NAMES_NATEON;
				}
				
				for(int j = 0; j < VALUE_NAMES.length ; j++) {
					DataItem nfDataValueSub = new DataItem();                  // 결과 데이터를 담아두는 구조체	
					DataSet df = stackDataSet.peek();   // 값을 담을 데이터 셋. 스택 맨 위의 셋에 값을 set
					df.set(VALUE_NAMES[j].toString(), nfDataValueSub);
						
					// Every listed key must exist in each element, or getString throws
					// JSONException.
					String value = f.getString(VALUE_NAMES[j].toString());
						
					// imageUrl의 경우, reqIndex " _ " <-- 이거를 붙이도록 한다.
					// --> _ 를 기준으로 구분을 하기 위해
					if(VALUE_NAMES[j].toString().equals("imageUrl") && !StringUtility.isEmpty(value)
							&& !value.equals("null")) {
						// With reqIndex 3 and value "a.png", the result is "3_imageUrl|a.png".
						// Empty values and the literal "null" are left unchanged.
						value = reqIndex + "_" + "imageUrl|" + value;
					}
					
					if(value == null) continue;
					
					int index2 = 0;
					DataSet childDataSet2 = null;
					
					if(j == 0){
						int stSize = stackDataSet.size();
						if( stSize > 2 ) {
							childDataSet2 = stackDataSet.get( stSize - 1 );
						}
					}
							
					if( !stackDataSet.isEmpty()){
						if(index2 == 0){
							childDataSet2 = stackDataSet.peek();   // 스택의 맨 마지막 값을 가져옵니다.
						}
						DataItem dataValue2 = childDataSet2.get(VALUE_NAMES[j].toString());
						if(dataValue2 != null) dataValue2.set(value);
					}
				}
			}		
		}
		
		return dataSet;
	}
}

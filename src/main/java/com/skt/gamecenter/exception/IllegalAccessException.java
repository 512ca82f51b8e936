package com.skt.gamecenter.exception;

/**
 * This is a checked exception that hides java.lang.IllegalAccessException inside this package.
 */
public class IllegalAccessException extends Exception {

	/**
	 * 에러 코드만을 가지고 인스턴스를 생성한다. 또한, 에러 코드의 값은 String이다.
	 * @param errorCode 오류코드
	 */
	public IllegalAccessException(String errorCode) {
	    super(errorCode);
    }

	/**
	 * 에러 코드 뿐만 아니라 부가적인 exception의 메시지를 함께 가지고 인스턴스를 생성한다.
	 * @param errorCode 오류코드
	 * @param additionalExceptionMessage 예외적인 부가정보
	 */
	public IllegalAccessException(String errorCode,
            String additionalExceptionMessage) {
		// The code exists only inside the message, e.g. "4003 : Network Error.".
		super(errorCode + " : " + additionalExceptionMessage);
    }

	/**
	 * 에러 코드 뿐만 아니라 부가적인 exception을 함께 가지고 인스턴스를 생성한다.
	 * @param errorCode 오류코드
	 * @param e 예외적인 부가정보 Exception
	 */
	public IllegalAccessException(String errorCode, Throwable e) {
	    super(errorCode, e);
    }
}

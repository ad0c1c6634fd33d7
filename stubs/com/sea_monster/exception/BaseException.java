// Stand-in for the sea_monster library's BaseException: the error an ApiCallback receives.
package com.sea_monster.exception;

public class BaseException extends Exception {
	public BaseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}

// Stand-in for the sea_monster library's ApiCallback: the result of one AbstractHttpRequest,
// delivered on the HTTP worker thread.
package com.sea_monster.network;

import com.sea_monster.exception.BaseException;

public interface ApiCallback<T> {
	void onComplete(AbstractHttpRequest<T> request, T result);

	void onFailure(AbstractHttpRequest<T> request, BaseException exception);
}

/*
 * Provides one shared RxJava transformer that makes an Observable do its subscription work on the
 * io scheduler and deliver its results on the Android main thread.
 */
package ru.brivarix.ott.utils;

import rx.Observable;

final class SchedulersTransformer
  implements Observable.Transformer
{
  private static final SchedulersTransformer instance = new SchedulersTransformer();

  private SchedulersTransformer() {}

  public static Observable.Transformer getInstance()
  {
    return instance;
  }

  @Override
  public final Object call(Object obj)
  {
    // Any argument that is not an Observable throws ClassCastException.
    Observable source = (Observable)obj;
    return source.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
  }
}

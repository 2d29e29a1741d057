package ru.brivarix.ott.utils;

import rx.c_2;

final class SchedulersTransformer
  implements com.google.android.exoplayer2.b.h.a_2
{
  /**
   * Holds no state, so one shared instance serves every caller.
   */
  private static final SchedulersTransformer instance = new SchedulersTransformer();

  private SchedulersTransformer() {}

  public static com.google.android.exoplayer2.b.h.a_2 getInstance()
  {
    return instance;
  }

  @Override
  public final Object call_2(Object obj)
  {
    // Any argument that is not a c_2 throws ClassCastException.
    c_2 source = (c_2)obj;
    return source.b(rx.d.a_2.a()).a(rx.a.b.a_2.a());
  }
}

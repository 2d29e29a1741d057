package ru.brivarix.ott.video.presenter;

import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.functions.Action1;

/**
 * Maps a failure to a view message; any other failure is ignored and the view gets no update.
 */
final class VideoInfoErrorAction implements Action1 {
    private final VideoInfoPresenter presenter;

    private VideoInfoErrorAction(VideoInfoPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(VideoInfoPresenter presenter) {
        return new VideoInfoErrorAction(presenter);
    }

    @Override
    public final void call(Object throwable) {
        Throwable t = (Throwable) throwable;
        // Only 400, 404 and 500 show the internal error; other HTTP codes, such as 401 or 503,
        // show nothing.
        if ( t instanceof HttpException ) {
            int responseCode = ((HttpException) t).code();
            switch ( responseCode ) {
                case 400:
                case 500:
                case 404:
                    presenter.getViewState().showInternalError();
                    break;
                default:
                    break;
            }
        } else if ( t instanceof UnknownHostException ) {
            presenter.getViewState().showNoInternet();
        }
    }
}

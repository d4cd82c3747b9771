package ru.meldator.vipnetcomm.rxwrapper;

import android.view.SurfaceView;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason;
import ru.meldator.vipnetconnectwrapper.callManager.CallManager;
import ru.meldator.vipnetconnectwrapper.callManager.CallState;
import ru.meldator.vipnetconnectwrapper.callManager.CallSubscriber;
import ru.meldator.vipnetconnectwrapper.callManager.CallSubscriberAdapter;
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState;
import ru.meldator.vipnetconnectwrapper.callManager.DtmfCode;

/**
 * Предоставляет обертку вокруг CallManager с использованием RxJava подхода: на каждый запрос метод
 * возвращает сущность из RxJava, на которую можно установить обработчик, который вызывается в
 * случае получения соответствующего ответа на запрос.
 */
public class RxCallManager {
    private CallManager callManager;

    /**
     * The constructor is package-private, so instances are created only from within this package.
     */
    RxCallManager(CallManager callManager) {
        this.callManager = callManager;
    }

    public CallManager getCallManager() {
        return callManager;
    }

    /**
     * Принимает вызов.
     * @param callId id вызова
     * @param enableVideo нужно ли включить видео
     */
    public Completable answer(long callId, boolean enableVideo) {
        // Nothing happens until the Completable is subscribed, and each new subscription repeats
        // the call. An exception thrown by the manager is delivered as onError.
        return Completable.fromRunnable(() -> callManager.answerCall(callId, enableVideo));
    }

    /**
     * Завершает вызов.
     * @param callId id вызова
     * @param reason причина окончания вызова
     */
    public Completable finish(long callId, CallEndReason reason) {
        return Completable.fromRunnable(() -> callManager.finishCall(callId, reason));
    }

    /**
     * Удержание вызова.
     * @param callId id вызова
     */
    public Completable hold(long callId) {
        return Completable.fromRunnable(() -> callManager.putCallOnHold(callId));
    }

    /**
     * Снятие вызова с удержания.
     * @param callId id вызова
     */
    public Completable unhold(long callId) {
        return Completable.fromRunnable(() -> callManager.removeCallFromHold(callId));
    }

    /**
     * Включение/выключение звука звонка.
     * @param callId id вызова
     * @param muted будет ли звук звонка выключен
     */
    public Completable setMute(long callId, boolean muted) {
        return Completable.fromRunnable(() -> callManager.muteCall(callId, muted));
    }

    /**
     * Возвращает {@link Single}, на которой есть вызов метода onSuccess в том случае, если был
     * завершен вызов с id = eventId. При этом в onSuccess передается причина завершения вызова.
     * @param eventId id вызова, событие завершения которого необходимо мониторить
     */
    public Single<CallEndReason> callFinishedEvent(long eventId) {
        // The subscriber is created per subscription, so each call to subscribe registers its own
        // listener, and disposing one subscription does not affect the others.
        return Single.create(emitter -> {
            CallSubscriber subscriber = new CallSubscriberAdapter() {
                @Override
                public void onCallFinished(long currentEventId, CallEndReason callEndReason) {
                    // Events carrying another call id are ignored, so this Single succeeds only
                    // for the requested call.
                    if (eventId == currentEventId) {
                        emitter.onSuccess(callEndReason);
                    }
                }
            };
            // The cleanup is registered before the listener is added. A Single disposes itself
            // after onSuccess, so the listener is removed after the first matching finish event,
            // as well as when the caller disposes.
            emitter.setCancellable(() -> callManager.removeSubscriber(eventId, subscriber));
            callManager.addSubscriber(eventId, subscriber);
        });
    }

    /**
     * Возвращает {@link Observable}, на которой есть вызов метода onNext каждый раз, когда происходит
     * изменение состояния вызова с id = eventId, при этом в onNext передается состояние вызова.
     * @param eventId id вызова, изменение состояния которого необходимо мониторить
     */
    public Observable<CallState> callStates(long eventId) {
        // This Observable never completes or errors on its own. It keeps emitting until disposed,
        // and disposal removes the listener.
        return Observable.create(emitter -> {
            CallSubscriber subscriber = new CallSubscriberAdapter() {
                @Override
                public void onStateChanged(long currentEventId, CallState callState) {
                    if (eventId == currentEventId) {
                        emitter.onNext(callState);
                    }
                }
            };
            // Cleanup is registered before the listener is added, so disposing always unregisters
            // this exact subscriber instance.
            emitter.setCancellable(() -> callManager.removeSubscriber(eventId, subscriber));
            callManager.addSubscriber(eventId, subscriber);
        });
    }

    /**
     * Возвращает {@link Observable}, на которой есть вызов метода onNext каждый раз, когда происходит
     * изменение видеорежима вызова с id = eventId, при этом в onNext передается видеосостояние вызова.
     * @param eventId id вызова, изменение видеорежима которого необходимо мониторить
     */
    public Observable<CallVideoState> callVideoStates(long eventId) {
        // Like callStates, this never completes on its own, and each subscription registers a
        // separate listener that is removed on dispose.
        return Observable.create(emitter -> {
            CallSubscriber subscriber = new CallSubscriberAdapter() {
                @Override
                public void onVideoStateChanged(long currentEventId, CallVideoState callVideoState) {
                    if (eventId == currentEventId) {
                        emitter.onNext(callVideoState);
                    }
                }
            };
            emitter.setCancellable(() -> callManager.removeSubscriber(eventId, subscriber));
            callManager.addSubscriber(eventId, subscriber);
        });
    }

    /**
     * Включает/выключает отправку видео с камеры собеседнику.
     * @param callId id вызова
     * @param enabled true - включить видео, иначе - выключить
     */
    public Completable setVideoDeviceEnabled(long callId, boolean enabled) {
        return Completable.fromRunnable(() -> callManager.enableVideoDevice(callId, enabled, false));
    }

    /**
     * Включает/выключает демонстрацию экрана собеседнику.
     * @param callId id вызова
     * @param enabled true - включить экранную демонстрацию, иначе - выключить
     */
    public Completable setScreenSharingEnabled(long callId, boolean enabled) {
        return Completable.fromRunnable(() -> callManager.enableScreenSharing(callId, enabled, false));
    }

    /**
     * Возвращает {@link Single}, на которой при успешном выполнении возвращается список id активных
     * вызовов.
     */
    public Single<List<Long>> activeCallIds() {
        // The list is read on subscription, not when this method is called. If the manager returns
        // null, RxJava 2 reports it as a NullPointerException through onError.
        return Single.fromCallable(() -> callManager.getActiveCalls());
    }

    /**
     * Отправляет указанный DTMF-код во время вызова.
     * @param callId id вызова
     * @param dtmfCode DTMF код
     */
    public Completable sendDtmf(long callId, DtmfCode dtmfCode) {
        return Completable.fromRunnable(() -> callManager.sendDtmf(callId, dtmfCode));
    }

    /**
     * Устанавливает {@link SurfaceView}, на который будет производиться отображение удаленного
     * видео.
     * Для удаления установленного устройства вывода видео необходимо вызвать метод
     * {@link #removeRemoteVideoPreview(long)}.
     * @param callId id вызова
     * @param videoOutput устройство вывода видео
     */
    public Completable setRemoteVideoPreview(long callId, SurfaceView videoOutput) {
        // Like the other Completables here, this runs on the subscribing thread. The caller picks
        // the scheduler appropriate for touching the view.
        return Completable.fromRunnable(() -> callManager.setRemoteVideoView(callId, videoOutput));
    }

    /**
     * Удаляет устройство вывода видео вызова.
     * @param callId id вызова
     */
    public Completable removeRemoteVideoPreview(long callId) {
        return Completable.fromRunnable(() -> callManager.removeRemoteVideoView(callId));
    }
}

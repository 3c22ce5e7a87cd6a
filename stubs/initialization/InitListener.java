// Stand-in for the Google Mobile Ads SDK's initialisation listener (not rebuilt here).
package initialization;

public interface InitListener {
    void onInitialized(InitStatus initializationStatus);
}

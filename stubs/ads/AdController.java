// Stand-in for the Google Mobile Ads SDK's ad view lifecycle calls (not rebuilt here).
package ads;

public interface AdController {
    void pause();
    void resume();
    void destroy();
}

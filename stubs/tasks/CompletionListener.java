// Stand-in for the Play services Tasks completion listener (not rebuilt here).
package tasks;

public interface CompletionListener<T> {
    void onComplete(AsyncResult<T> task);
}

// Stand-in for Play services tasks' OnSuccessListener.
package tasks;

public interface SuccessListener<T> {
    void onSuccess(T result);
}

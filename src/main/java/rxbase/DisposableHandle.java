package rxbase;

public interface DisposableHandle {
    void dispose();
}

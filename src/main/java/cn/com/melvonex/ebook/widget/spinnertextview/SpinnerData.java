package cn.com.melvonex.ebook.widget.spinnertextview;

/**
 * One choice of a SpinnerTextView: an id (a lesson id, for example) and the name shown.
 */
public class SpinnerData {

    private int id;
    private String name;

    public SpinnerData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

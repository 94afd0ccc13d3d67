/*
 * Value holder for one tutorial page, carrying the same seven fields, in the same parameter order,
 * that ScreenSlidePageFragment.newInstance takes; the constructor sets them all and the getters
 * read them.
 */
package nz.lannerel.lockdown.utils;

public class Content {
    String command, title, discription, message, by;

    int img, back;

    public Content(String command,String title,String discription,String message,String by,int img,int back) {
        this.command=command;
        this.title=title;
        this.discription=discription;
        this.message=message;
        this.by=by;
        this.img=img;
        this.back=back;
    }

    public String getCommand() {
        return command;
    }

    public String getTitle() {
        return title;
    }

    public String getDiscription() {
        return discription;
    }

    public String getMessage() {
        return message;
    }

    public String getBy() {
        return by;
    }

    public int getImg() {
        return img;
    }

    public int getBack() {
        return back;
    }
}

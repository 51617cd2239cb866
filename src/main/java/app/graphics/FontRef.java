/*
 * Pairs a font name with an optional owning Sprite; the name-only constructor leaves owner null.
 */
package app.graphics;

public class FontRef {

    Sprite owner;
    String name;
    public String getName() {
        return name;
    }
    public FontRef(String name){
        this.name=name;
    }

    public FontRef(Sprite owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public Sprite getOwner() {
        return owner;
    }
}

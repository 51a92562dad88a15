/*
 * An immutable description of one network line, parcelable for passing between screens. The
 * constructor copies several inputs into more than one field, so many fields are aliases under
 * other names. It also works out darkText from the text colour. Parcelling writes only the
 * fourteen constructor inputs, and reading runs the same constructor, so the aliases and darkText
 * are rebuilt rather than stored.
 */
package uk.co.teldera.isubway.model.datamanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of the network, as read from lines.dat (or made up for an online journey leg). id and
 * code are the lower-case slug that names the line's icon ("u2", "walking"); serverSymbol is the
 * upper-case code the journey API uses. order, sortKey and sortOrder are the line's index in
 * lines.dat.
 */
public final class Line implements Parcelable {
    public static final Creator<Line> CREATOR = new ParcelCreator(1);

    public final String name;
    public final int textColor;
    public final int color;
    public final int colour;
    public final String symbol;
    public final String mode;
    public final String displayName;
    public final boolean visible;
    public final boolean selectable;
    public final boolean matchable;
    public final boolean active;
    public final boolean notifiable;
    public final String label;
    public final int lineType;
    public final String id;
    public final String code;
    public final int lineIndex;
    public final int lineId;
    public final int order;
    public final int sortKey;
    public final int sortOrder;
    public final String serverSymbol;
    public final String style;
    /** The short name a route schematic writes on the line's bar (its symbol, "U2"). */
    public final String shortName;
    /** Whether the line's text colour is dark, so its bar gets black text. */
    public final boolean darkText;
    /** The line's id as the live-data server names it (its lower-case code). */
    public final String slug;
    /**
     * hasInterchange and status are mutable and not parcelled, so they are lost when a Line is
     * passed through a Parcel.
     */
    public boolean hasInterchange;
    public String status;

    public Line(String name, int textColor, int color, String symbol, String mode, boolean visible, boolean selectable, boolean matchable, String label, int lineType, String code, int lineIndex, String serverSymbol, String style) {
        this.name = name;
        this.textColor = textColor;
        this.color = color;
        // Alias fields: colour copies color, displayName copies mode, active copies visible,
        // notifiable copies selectable, and id and slug copy code. The five index fields all hold
        // lineIndex.
        this.colour = color;
        this.symbol = symbol;
        this.mode = mode;
        this.displayName = mode;
        this.visible = visible;
        this.selectable = selectable;
        this.matchable = matchable;
        this.active = visible;
        this.notifiable = selectable;
        this.label = label;
        this.lineType = lineType;
        this.id = code;
        this.code = code;
        this.lineIndex = lineIndex;
        this.lineId = lineIndex;
        this.order = lineIndex;
        this.sortKey = lineIndex;
        this.sortOrder = lineIndex;
        this.serverSymbol = serverSymbol;
        this.style = style;
        this.shortName = symbol;
        // Weighted brightness of the text colour, scaled by 1000, with alpha masked off. Black
        // gives 0 < 128000, so true. White gives 1000·255 = 255000, so false.
        this.darkText = 299 * ((textColor >> 16) & 0xFF) + 587 * ((textColor >> 8) & 0xFF) + 114 * (textColor & 0xFF) < 128000;
        this.slug = code;
    }

    public Line(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in the order writeToParcel
        // writes. Any change to one must be mirrored in the other.
        this(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readString(), in.readInt(), in.readString(), in.readInt(), in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Same order as the Parcel constructor reads.
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(textColor);
        out.writeInt(color);
        out.writeString(symbol);
        out.writeString(mode);
        // Booleans travel as ints 1 or 0 and read back through != 0.
        out.writeInt(visible ? 1 : 0);
        out.writeInt(selectable ? 1 : 0);
        out.writeInt(matchable ? 1 : 0);
        out.writeString(label);
        out.writeInt(lineType);
        out.writeString(code);
        out.writeInt(lineIndex);
        out.writeString(serverSymbol);
        out.writeString(style);
    }
}

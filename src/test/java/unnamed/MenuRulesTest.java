/*
 * Builds a standalone Entity menu and feeds it key codes through handleKey. Page 2 holds items 1
 * and 2, and page 3 holds item 3. handleKey returns -1 when nothing is chosen; when an item is
 * chosen, it returns the item's fourth defineItem argument.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The menu pages: a locked item can't be chosen until it is opened, sub-pages open and go back,
// and the selection wraps round.
public class MenuRulesTest {
    private static Entity menu() {
        Entity menu = new Entity(false, false, false);
        menu.defineItem(1, 10, 3, 7);
        // The fifth argument 1 keeps item 2 locked until setItemState(2, 0) opens it.
        menu.defineItem(2, 11, -1, 8, 1);
        menu.defineItem(3, 12, -2, 9);
        menu.defineScreen(2, 5);
        menu.addItem(1);
        menu.addItem(2);
        menu.defineScreen(3, 6);
        menu.addItem(3);
        menu.openPage(2, 0, true);
        return menu;
    }

    @Test
    public void lockedItemsStayShutUntilOpened() {
        Entity menu = menu();
        // Key 56 only moves the selection from item 1 to item 2, so it returns -1.
        assertEquals(-1, menu.handleKey(56, 1));
        assertEquals(2, menu.itemIndex(menu.phase, menu.selection));
        // Key 53 on the locked item chooses nothing.
        assertEquals(-1, menu.handleKey(53, 1));
        menu.setItemState(2, 0);
        assertEquals(8, menu.handleKey(53, 1));
        assertEquals(2, menu.phase);
    }

    @Test
    public void subPagesOpenAndGoBack() {
        Entity menu = menu();
        // With two items, moving from selection 0 gives selection 1, the wrap the class comment
        // names.
        assertEquals(-1, menu.handleKey(50, 1));
        assertEquals(1, menu.selection);
        assertEquals(-1, menu.handleKey(56, 1));
        // Item 1's third argument is 3, and choosing it opens page 3.
        assertEquals(7, menu.handleKey(PillowGameScreen.leftSoftKey, 1));
        assertEquals(3, menu.phase);
        // Item 3's third argument is -2, and choosing it returns to page 2 with the selection
        // reset to 0.
        assertEquals(9, menu.handleKey(53, 1));
        assertEquals(2, menu.phase);
        assertEquals(0, menu.selection);
        // The same key, with a second argument of 2, neither chooses nor changes the page.
        assertEquals(-1, menu.handleKey(53, 2));
        assertEquals(2, menu.phase);
    }
}

/*
 * Base for two-level expandable-list adapters whose groups are Parent collections of Child items.
 * The adapter keeps the caller's list and answers counts, items and ids straight from it, leaving
 * views to subclasses. Parent stores its children in its own list and, on add, addAll and clear,
 * updates each child's weak back-reference, so a child can reach its group through getParent
 * without holding it strongly.
 */
package lib.custom.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.BaseExpandableListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/*
 * 2级列表适配器基础类,用户需要
 * 1.继承自它,并根据实际情况,重写并完成相关方法的实现
 * 2.P,父类包含子类型,Child,子类型
 * 3.完成ExpandableListView等相关元素的创建
 * 4.参见 TreeListAdapter 的相关实现
 */

public abstract class GroupListAdapter<P extends GroupListAdapter.Parent<C>, C extends GroupListAdapter.Child<P>>
        extends BaseExpandableListAdapter {

    /**
     * The caller's list, not a copy: changes to it show in getGroupCount and getGroup.
     */
    private List<P> datas;
    /**
     * Weak, so the adapter does not keep an activity alive; getContext returns null after the
     * context is collected.
     */
    private WeakReference<Context> contextReference;

    /**
     * 构造
     *
     * @param context 相关的界面
     */
    public GroupListAdapter(Context context, List<P> datas) {
        contextReference = new WeakReference<>(context);
        this.datas = datas;
    }

    /**
     * 取相关的界面
     *
     * @return 相关的界面
     */
    public Context getContext() {
        return contextReference.get();
    }

    @Override
    public int getGroupCount() {
        return datas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child count is the group's size, which is 0 for a parent with no children.
        return datas.get(groupPosition).size();
    }

    @Override
    public P getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        // Both indexes go straight to List.get, so out-of-range positions throw
        // IndexOutOfBoundsException.
        return datas.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the public id fields, which start at 0 and are not checked for uniqueness.
        return getGroup(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 用于维持父子关系
     */
    public static class Child<P> {

        /**
         * 对父对象的引用
         */
        private WeakReference<P> weakParent;

        /**
         * 设置对父对象的引用
         *
         * @param parent 父对象
         */
        public void setParent(P parent) {
            // The old reference is cleared before replacement; a null parent leaves no reference,
            // so getParent then returns null.
            if (weakParent != null) {
                weakParent.clear();
                weakParent = null;
            }
            weakParent = parent == null ? null : new WeakReference<>(parent);
        }

        /**
         * 取保存的父对象的引用
         *
         * @return 父对象
         */
        public P getParent() {
            return weakParent == null ? null : weakParent.get();
        }

        /**
         * 该子对象 ID
         */
        public long id = 0;
    }

    /**
     * 用于维持父子关系
     *
     * @param <C> 子对象
     */
    public static class Parent<C extends Child> implements Collection<C> {

        /**
         * Starts empty, so a parent with no children yet answers every method as an empty
         * collection.
         */
        private List<C> childs = new ArrayList<>();

        /**
         * 该父对象 ID
         */
        public long id = 0;

        /*
         * 用于对父对象的维持
         */

        public C get(int index) {
            return childs.get(index);
        }

        @Override
        public boolean add(C object) {
            // Links the added child back to this parent and returns the ArrayList's result, which
            // is always true.
            if (childs == null) childs = new ArrayList<>();
            boolean bRet = childs.add(object);
            object.setParent(this);
            return bRet;
        }

        @Override
        public boolean addAll(@NonNull Collection<? extends C> collection) {
            if (childs == null) childs = new ArrayList<>();
            // Every element of the given collection is appended, duplicates included, and linked
            // back to this parent.
            boolean bRet = childs.addAll(collection);
            for (C child : collection)
                child.setParent(this);
            return bRet;
        }

        @Override
        public void clear() {
            // Each child's back-reference is dropped before the list is emptied, so detached
            // children report no parent.
            for (C child : childs)
                child.setParent(null);
            childs.clear();
        }

        @Override
        public boolean contains(Object object) {
            return childs.contains(object);
        }

        @Override
        public boolean containsAll(@NonNull Collection<?> collection) {
            return childs.containsAll(collection);
        }

        @Override
        public boolean isEmpty() {
            return childs.isEmpty();
        }

        @NonNull
        @Override
        public Iterator<C> iterator() {
            return childs.iterator();
        }

        @Override
        public boolean remove(Object object) {
            return childs.remove(object);
        }

        @Override
        public boolean removeAll(@NonNull Collection<?> collection) {
            return childs.removeAll(collection);
        }

        @Override
        public boolean retainAll(@NonNull Collection<?> collection) {
            return childs.retainAll(collection);
        }

        @Override
        public int size() {
            // Guards against a null list, though the field starts as an empty list.
            return childs == null ? 0 : childs.size();
        }

        @NonNull
        @Override
        public Object[] toArray() {
            return childs.toArray();
        }

        @NonNull
        @Override
        public <T> T[] toArray(@NonNull T[] array) {
            return childs.toArray(array);
        }
    }
}

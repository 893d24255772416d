/*
 * Base for expandable-list adapters over a tree of Item nodes, where each node is itself a
 * collection of nodes of the same type. The adapter shows two levels: top-level items from the
 * caller's list are groups and their direct items are children, with ids taken from each node's id
 * field. Item sets a weak parent reference on every node added through add or addAll, so a node
 * can reach its parent without holding it strongly.
 */
package lib.custom.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.BaseExpandableListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*
 * 树模式列表适配器,用户需要
 * 1.继承自它,并根据实际情况,重写并完成相关方法的实现
 * 2.完成ExpandableListView等相关元素的创建
 */

public abstract class TreeListAdapter<P extends TreeListAdapter.Item<P>> extends BaseExpandableListAdapter {

    /**
     * The caller's list itself; group counts and lookups read it directly.
     */
    private List<P> datas;
    /**
     * Weak, so getContext may return null once the context has been collected.
     */
    private WeakReference<Context> contextReference;

    /**
     * 构造
     *
     * @param context 相关的界面
     */
    public TreeListAdapter(Context context, List<P> datas) {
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
        // A group with no children yet has size 0, so the list never asks getChild for it;
        // Item.get would return null there.
        return datas.get(groupPosition).size();
    }

    @Override
    public P getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public P getChild(int groupPosition, int childPosition) {
        // The child is a node of the same type as its group, so deeper levels stay reachable
        // through its own get and iterator.
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return datas.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return datas.get(groupPosition).get(childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 树状结构组织的子内容片段
     */
    public static class Item<P extends Item> implements Collection<P> {

        /**
         * 对父对象的引用
         */
        private WeakReference<P> weakParent;

        /**
         * 该对象 ID
         */
        public long id = 0;

        /**
         * 设置对父对象的引用
         *
         * @param parent 父对象
         */
        public void setParent(P parent) {
            // Even a null parent is wrapped in a new reference, which getParent then reports as
            // null.
            if (weakParent != null)
                weakParent.clear();
            weakParent = new WeakReference<P>(parent);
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
         * Created on the first add. Until then every query treats null as empty.
         */
        private ArrayList<P> childs;

        /*
         * 用于对父对象的维持
         */
        public P get(int index) {
            // Returns null before the first add; after that, an index out of range throws as
            // ArrayList.get does.
            return childs == null ? null : childs.get(index);
        }

        @Override
        public boolean add(P object) {
            if (childs == null)
                childs = new ArrayList<P>();

            // The parent link is set before the node joins the list.
            object.setParent(this);
            return childs.add(object);
        }

        @Override
        public boolean addAll(@NonNull Collection<? extends P> collection) {
            if (childs == null)
                childs = new ArrayList<P>();

            // Every node in the collection is linked to this item before all of them are appended.
            for (P section : collection)
                section.setParent(this);
            return childs.addAll(collection);
        }

        @Override
        public void clear() {
            if (childs != null)
                childs.clear();
        }

        @Override
        public boolean contains(Object object) {
            return childs != null && childs.contains(object);
        }

        @Override
        public boolean containsAll(@NonNull Collection<?> collection) {
            return childs != null && childs.containsAll(collection);
        }

        @Override
        public boolean isEmpty() {
            return childs == null || childs.isEmpty();
        }

        @NonNull
        @Override
        public Iterator<P> iterator() {
            // Iterating an item with no list yet walks an empty list instead of failing.
            return (childs == null ? Collections.<P>emptyList() : childs).iterator();
        }

        @Override
        public boolean remove(Object object) {
            return childs != null && childs.remove(object);
        }

        @Override
        public boolean removeAll(@NonNull Collection<?> collection) {
            return childs != null && childs.removeAll(collection);
        }

        @Override
        public boolean retainAll(@NonNull Collection<?> collection) {
            return childs != null && childs.retainAll(collection);
        }

        @Override
        public int size() {
            return childs == null ? 0 : childs.size();
        }

        @NonNull
        @Override
        public Object[] toArray() {
            return (childs == null ? Collections.<P>emptyList() : childs).toArray();
        }

        @NonNull
        @Override
        public <T> T[] toArray(@NonNull T[] array) {
            return (childs == null ? Collections.<P>emptyList() : childs).toArray(array);
        }
    }
}

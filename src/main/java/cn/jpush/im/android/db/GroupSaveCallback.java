/*
 * Second stage of GroupDao.saveGroupAsync: reads the Boolean left by the existence query and
 * either updates the group, honouring the two column flags, or inserts it. Both branches resolve
 * to a Boolean, so callers see one result type.
 */
package cn.jpush.im.android.db;

import cn.jpush.im.android.entity.GroupEntity;
import cn.jpush.im.android.tasks.Callback;
import cn.jpush.im.android.tasks.Task;

final class GroupSaveCallback
    implements Callback
{

    final GroupEntity group;
    final boolean withNoDisturb;
    final boolean withBlocked;

    GroupSaveCallback(GroupEntity groupentity, boolean flag, boolean flag1)
    {
        group = groupentity;
        withNoDisturb = flag;
        withBlocked = flag1;
    }

    @Override
    public final Object then(Task task)
        throws Exception
    {
        boolean flag1 = ((Boolean)task.getResult()).booleanValue();
        Task task1;
        if (flag1)
        {
            // the group row already exists, so update it
            task1 = GroupDao.updateGroupEntityAsync(group, withNoDisturb, withBlocked);
        } else
        {
            task1 = GroupDao.insertGroupAsync(group).continueWith(new Callback() {

                @Override
                public final Object then(Task task2)
                    throws Exception
                {
                    // Maps the inserted row id to success: any positive id is true, and 0 or a
                    // negative id is false.
                    return Boolean.valueOf(((Long)task2.getResult()).longValue() > 0L);
                }

            });
        }
        return task1;
    }
}

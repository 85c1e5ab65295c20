/*
 * Reads logon history and counts how many different user names have ever logged on.
 */
package com.galtebex.tlx10.common.persistence.repositories.setting.audit;

import com.galtebex.tlx10.common.persistence.entities.domain.setting.audit.LogonHistory;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface LogonHistoryRepository extends JpaRepository<LogonHistory, Long> {

    /**
     * Null user names are not counted, and two rows for the same user count as 1.
     */
    @Query("select count(distinct lh.userName) from LogonHistory lh")
    public int getDistinctLogins();
}

// Stand-in for the maker's bdf-springboot library (not served by any registry): only what the service calls.
package com.melnelor.bdf.springboot.domain.springdata;

import org.springframework.core.ResolvableType;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Generic domain over Spring Data: each Dmn extending it is a repository of entity T.
 */
@NoRepositoryBean
public interface GenericDmn<T, ID> extends JpaRepository<T, ID> {

    // The JPA default entity name: the simple name of T
    default String getEntityName() {
        return ResolvableType.forClass(getClass()).as(GenericDmn.class).resolveGeneric(0).getSimpleName();
    }

    // Pages are counted from 1
    default Page<T> pageAll(int pageNo, int pageSize) {
        return findAll(PageRequest.of(pageNo - 1, pageSize));
    }
}

/*
 * Maps each branch's categories to flat DTOs whose parent id is the branch's id, and maps category
 * ids back to Category entities that carry only an id.
 */
package com.dortedex.announcement.service.api.dto.mapper;

import com.dortedex.announcement.service.api.dto.CommonDto;
import com.dortedex.announcement.service.entity.Branch;
import com.dortedex.announcement.service.entity.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CategoryMapper {
    /**
     * A null branch list gives an empty list. A branch with a null category list contributes
     * nothing, since flatMap treats a null stream as empty.
     */
    public static List<CommonDto> toCategoryDto(List<Branch> branches) {

        return branches != null ? branches.stream()
                .flatMap(branch -> branch.getCategories() != null ? branch.getCategories().stream()
                        .map(category -> CommonDto.builder().id(category.getId()).name(category.getName()).parentId(branch.getId()).build()) : null)
                .collect(Collectors.toList()) : new ArrayList<>();
    }

    /**
     * Repeated ids collapse in first-seen order, so [4, 9, 4] gives Categories 4 and 9.
     */
    public static List<Category> toCategory(List<Long> mappedCategoryId) {
        return mappedCategoryId.stream().distinct().map(categoryId -> Category.builder().id(categoryId).build()).collect(Collectors.toList());
    }
}

% The container's theory: the features a provided service's feature model instance selects, and
% whether they meet a required service's feature model requirements.

% featuresInInstance(+FMI, -FS): FS lists every feature selected in the instance, nested ones too.
featuresInInstance(concept(_, Selected), FS) :- selectedFeatures(Selected, FS).

selectedFeatures([], []).
selectedFeatures([feature(Name, Selected) | Rest], [Name | FS]) :- !,
    selectedFeatures(Selected, SubFS),
    selectedFeatures(Rest, RestFS),
    append(SubFS, RestFS, FS).
selectedFeatures([Name | Rest], [Name | FS]) :- selectedFeatures(Rest, FS).

% checkFeatureRequirements(+Required, +Excluded, +FS): every required feature is in FS and no
% excluded one is.
checkFeatureRequirements(Required, Excluded, FS) :-
    allSelected(Required, FS),
    noneSelected(Excluded, FS).

allSelected([], _).
allSelected([F | Fs], FS) :- member(F, FS), !, allSelected(Fs, FS).

noneSelected([], _).
noneSelected([F | Fs], FS) :- \+ member(F, FS), noneSelected(Fs, FS).
